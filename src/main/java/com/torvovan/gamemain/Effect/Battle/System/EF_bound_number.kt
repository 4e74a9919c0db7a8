/*
 * Shows a number that hops up and settles, centered on x, and then flags itself for deletion.
 * Construction fixes the text and picks a font by color key. update moves y along a sine arc
 * during the first frames, and draw measures and centers the number every frame.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.MathUtils

class EF_bound_number(
    number: Int,
    x: Float,
    y: Float,
    color_str: String
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

    /*
     ・ number ... 跳ねる数字
     　
     ・ x,y .... エフェクトを表示する座標
     　
     ・　color_str ... 数字の色
     　
     */

/* ------------------------------------------------------------------------------------------ */

    //カウンター
    //位置
    //共有レイアウト
    //表示位置の基準
    //文字列版
    //フォント
    private var counter = 0
    var x = x
    var y = y
    private val layout = FontManager.shareLayout
    /**
     * Fixed starting height of the hop; y is recomputed from it each frame, never accumulated.
     */
    private val baseY = y
    private val strNum: String = number.toString()
    /**
     * Unlisted color keys get the same white font as "WHITE".
     */
    private val font: BitmapFont = when (color_str) {
        "RED" -> FontManager.getFontImpl("NORMAL96SALMON4")
        "BLUE" -> FontManager.getFontImpl("NORMAL96SKY4")
        "GREEN" -> FontManager.getFontImpl("NORMAL96LIME4")
        "WHITE" -> FontManager.getFontImpl("NORMAL96WHITE4")
        else -> FontManager.getFontImpl("NORMAL96WHITE4")
    }

    override fun update() {

        //sinを利用したY位置の計算
        if (counter < 15) {
            // counter * 12 sweeps 0 to 168 degrees over counter values 0 to 14. y peaks near baseY
            // + 99.5 at counter 7 and ends near baseY + 20.8 at counter 14, where it stays.
            y = baseY + 100f * MathUtils.sinDeg(counter * 12f)
        } else if (counter == 30) {
            // Counter values 15 to 29 hold the number still; deleteFlag is set on the 31st call.
            deleteFlag = true
        }
        counter++
    }

    override fun draw() {

        //レイアウトで文字列の幅を測り、xを中心にして描画
        layout.setText(font, strNum)
        font.draw(DisplayManager.batch, strNum, x - layout.width * 0.5f, y)
    }
}
