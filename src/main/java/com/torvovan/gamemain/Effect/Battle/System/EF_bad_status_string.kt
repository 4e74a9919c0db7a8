/*
 * Shows the name of a status ailment as centered text for a fixed number of frames and then flags
 * itself for deletion. The constructor turns the ailment key into display text once. After that,
 * update counts frames and draw measures and draws the same text each frame.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager

class EF_bad_status_string(
    x: Float,
    y: Float,
    bad_status_name: String
) : NormalUIEffect() {

/* ------------------------------------------------------------------------------------------ */

    /*
     ・ bad_status_name ... 表示する状態異常の名前
     　
     ・ x,y ........ エフェクトを表示する座標
     
     */

/* ------------------------------------------------------------------------------------------ */

    //フレーム数
    //描画位置
    //表示される文字描画用フォント
    //共有レイアウト
    //状態異常の名前を表す文字列、未知の名前の場合は「Unknown!!」と表示される
    private var counter = 0
    var x = x
    var y = y
    private val font = FontManager.getFontImpl("TALK64B4")
    private val layout = FontManager.shareLayout
    /**
     * Matching is exact and case-sensitive, so a lowercase key like "illness", or any unlisted
     * key, falls to the else branch and shows Unknown!!.
     */
    private val str = when (bad_status_name) {
        "ILLNESS" -> "病気"
        "SLOW" -> "鈍足"
        "CURSE" -> "呪詛"
        "DONTACTION" -> "束縛"
        "DONTTHINK" -> "煩悩"
        "OBLIVION" -> "忘却"
        "CONFUSE" -> "混乱"
        "MISFIRE" -> "不発"
        else -> "Unknown!!"
    }

    override fun update() {
        //フレーム数30で自身を削除
        if (counter == 30) deleteFlag = true
        counter++
    }

    override fun draw() {
        //レイアウトで文字列の幅を測り、xを中心にして描画
        layout.setText(font, str)
        font.draw(DisplayManager.batch, str, x - layout.width * 0.5f, y)
    }
}
