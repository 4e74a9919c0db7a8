/*
 * Shows a centered chain-count caption for a fixed number of frames and then flags itself for
 * deletion. The attribute-chain flag chooses both the yellow or white font and the wording once at
 * construction.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.badlogic.gdx.graphics.g2d.BitmapFont

class EF_chain_string(
    chainCount: Int,
    x: Float,
    y: Float,
    attributeChainFlag: Boolean
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

    /*
     ・ chainCount ... チェイン数
     　
     ・ x,y ....... 文字列の表示座標
     　
     ・ attributeChainFlag ..... trueの場合属性チェインとして黄色で表示
     
     */

/* ------------------------------------------------------------------------------------------ */

    //カウンター
    //表示位置
    //共有レイアウト
    //表示文字に関連する変数
    private var counter = 0
    var x = x
    var y = y
    private val layout = FontManager.shareLayout
    private val font: BitmapFont =
        if (attributeChainFlag) FontManager.getFontImpl("NORMAL96YELLOW4") else FontManager.getFontImpl(
            "NORMAL96WHITE4"
        )
    /**
     * For example, chainCount 3 gives "3 Element Chain!!" for an attribute chain and "3 Chain!!"
     * otherwise.
     */
    private val str = if (attributeChainFlag) "$chainCount Element Chain!!" else "$chainCount Chain!!"

    override fun update() {
        //カウンターが30になったら自身を削除
        if (counter == 30) deleteFlag = true
        counter++
    }

    override fun draw() {
        // Re-measures with the shared layout each frame before centering on x.
        layout.setText(font, str)
        font.draw(DisplayManager.batch, str, x - layout.width * 0.5f, y)
    }
}
