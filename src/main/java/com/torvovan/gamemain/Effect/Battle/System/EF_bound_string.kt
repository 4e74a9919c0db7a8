/*
 * Shows a short word that hops up along a sine arc centered on x and then flags itself for
 * deletion. It uses the same timing as the number hop, and the font is chosen once from the
 * message itself.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.MathUtils

class EF_bound_string(
    //跳ねる文字列
    val message: String,
    x: Float,
    y: Float
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

    /*
     ・ message ... 表示の文字列
     　
     ・ x,y .... エフェクト表示座標
     
     */

/* ------------------------------------------------------------------------------------------ */

    //カウンター
    //位置
    //表示位置の変数
    private var counter = 0

    var x = x
    var y = y

    private val layout = FontManager.shareLayout
    private val baseY = y
    /**
     * Only the exact string "MISS" gets the light gray font; every other message is drawn in
     * white.
     */
    private val font: BitmapFont = when (message) {
        "MISS" -> FontManager.getFontImpl("NORMAL96LIGHT_GRAY4")
        else -> FontManager.getFontImpl("NORMAL96WHITE4")
    }

    override fun update() {
        if (counter < 15) {
            // The same arc as the number hop: a peak near baseY + 99.5 at counter 7, then resting
            // near baseY + 20.8 from counter 14 until deletion on the 31st call.
            y = baseY + 100f * MathUtils.sinDeg(counter * 12f)
        } else if (counter == 30) {
            deleteFlag = true
        }
        counter++

    }

    override fun draw() {
        // The shared layout is re-measured right before drawing so the width belongs to this
        // message.
        layout.setText(font, message)
        font.draw(DisplayManager.batch, message, x - layout.width * 0.5f, y)
    }
}
