/*
 * Fades a KP readout window in and out around the prepare phase. Until parent.phaseChangeFlag is
 * set, update raises alpha by 0.066 for 15 frames, to about 0.99. After that it lowers alpha for
 * 15 frames and then sets deleteFlag. Draw shows the window, the logo, a "KP：" label and the value
 * of parent.parent.KP, but only while preparePhaseShowFrontFlag is true.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_kp_window(val parent: PreparePhase) : NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("KP_WINDOW"))
    private val logo = Sprite(ResourceManager.getTexture("FRIENDS_MARK"))
    private var alpha = 0f
    private val font = FontManager.getFontImpl("TALK64")
    /**
     * The layout is shared, so it is re-measured with setText right before its width and height
     * are used.
     */
    private val layout = FontManager.shareLayout
    private var counter = 0
    private var deleteCounter = 0

    init {
        img.setPosition(DisplayManager.width*0.7f - 20f, DisplayManager.height*0.04f)
        logo.setScale(0.1f)
        logo.setPosition(img.x - 370f, img.y - 453f)
    }

    override fun update() {
        if(parent.phaseChangeFlag) {
            if(deleteCounter < 15) {
                alpha -= 0.066f
                deleteCounter ++
            } else {
                deleteFlag = true
            }
        } else {
            if(counter < 15) {
                alpha += 0.066f
                counter ++
            }
        }
    }

    override fun draw() {
        if(parent.parent.preparePhaseShowFrontFlag) {
            img.draw(DisplayManager.batch, alpha)
            logo.draw(DisplayManager.batch, alpha)
            // The alpha is written into the font's own colour, so it stays at this value after
            // drawing.
            font.color.a = alpha
            val kp_str = parent.parent.KP.toString()
            layout.setText(font, kp_str)
            font.draw(DisplayManager.batch, "KP：", img.x + 200f, img.y + img.height*0.5f + layout.height*0.5f)
            // The value is right-aligned using the measured width, so its right edge stays 120 px
            // inside the window whatever the digit count.
            font.draw(DisplayManager.batch, kp_str, img.x + img.width - layout.width - 120f, img.y + img.height*0.5f + layout.height*0.5f)
        }
    }
}
