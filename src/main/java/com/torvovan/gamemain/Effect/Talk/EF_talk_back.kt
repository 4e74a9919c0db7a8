/*
 * Fades a background image in, holds it while the talk screen shows the same background, then
 * fades it out and deletes itself. Each fade takes 15 updates.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_talk_back(val parent: TalkScreen, texture_key: String, private val backID: Int) : NormalEffect(){
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private var alpha = 0.0f
    private var counter = 0
    private var deleteCounter = 0
    private var prepareDeleteFlag = false

    init {
        DisplayManager.movePositionScreenCentor(img)
    }

    override fun update(){
        if (!prepareDeleteFlag) {
            // 15 steps of 0.066 bring alpha to about 0.99, and the fade-out steps it back down
            // near zero.
            if (counter < 15) {
                alpha += 0.066f
                counter++
            } else {
                // A different backID on the parent means another background replaced this one,
                // which starts the fade-out.
                if (parent.backID != backID) prepareDeleteFlag = true
            }
        } else {
            if (deleteCounter < 15) {
                alpha -= 0.066f
                deleteCounter++
            } else {
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
