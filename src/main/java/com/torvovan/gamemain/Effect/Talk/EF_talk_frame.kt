/*
 * Draws the talk frame centred at the bottom of the screen, with the mini frame on top of it
 * overlapping by 10 pixels. Once the effect is ready, a tap inside the frame sets the parent's
 * frameTouchedFlag. The tap is ignored in auto mode, while the config window is open, or when the
 * flag is already set.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_talk_frame (val parent: TalkScreen) : NormalEffect() {
    private val miniFrame: Sprite
    private val frame: Sprite
    private var y = 0f
    private val x: Float
    private var counter = 0

    init {
        miniFrame = Sprite(ResourceManager.getTexture("MINI_TALK_FRAME"))
        frame = Sprite(ResourceManager.getTexture("TALK_FRAME"))
        x = DisplayManager.width * 0.5f - frame.width * 0.5f
        frame.setPosition(x, y)
        miniFrame.setPosition(x, y + frame.height - 10)
    }

    override fun update() {
        // Using <= lets the counter reach 61, so touches count only from the 62nd update.
        if (counter <= 60) {
            counter++
        } else {
            // The parent is expected to clear frameTouchedFlag after handling it, because no new
            // tap is read while it is set.
            if(!parent.autoFlag && !parent.parent.configWindowAppearFlag && !parent.frameTouchedFlag){
                if(Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(frame)) parent.frameTouchedFlag = true
            }
        }
    }

    override fun draw() {
        frame.draw(DisplayManager.batch)
        miniFrame.draw(DisplayManager.batch)
    }
}
