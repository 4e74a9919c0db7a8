/*
 * Draws an image positioned by DisplayManager.movePositionScreenCentor that starts opaque and
 * turns transparent: update first counts waitTime frames, then counts up to timeLimit frames, and
 * draw turns that count into alpha.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_fadein(val timeLimit : Int,
                val waitTime : Int,
                color_key: String) : NormalUIEffect(){
    private val img : Sprite = Sprite(ResourceManager.getTexture(color_key))
    private var counter = 0
    private var waitCounter = 0
    init {
        DisplayManager.movePositionScreenCentor(img)
    }
    override fun update() {
        // wait first, then fade for timeLimit frames
        if(waitCounter == waitTime) {
            counter++
            checkForDelete { counter == timeLimit }
        }
        else{
            waitCounter++
        }
    }

    override fun draw() {
        // Alpha falls linearly: with timeLimit 30, counter 15 gives 1 - 15/30 = 0.5, and counter
        // stays 0 during the wait, so the image is fully opaque until then.
        val delta = 1f / timeLimit
        img.draw(DisplayManager.batch, 1f - counter * delta)
    }
}
