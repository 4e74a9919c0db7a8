/*
 * Draws the image with alpha rising from 0 toward 1 as update counts frames up to timeLimit, with
 * no wait before it starts.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_fadeout(private val timeLimit : Int , color_key : String) : NormalUIEffect(){
    private var counter = 0
    private val img : Sprite = Sprite(ResourceManager.getTexture(color_key))
    init {
        DisplayManager.movePositionScreenCentor(img)
    }
    override fun update() {
        counter++
        checkForDelete { counter == timeLimit }
    }

    override fun draw() {
        // With timeLimit 20, counter 5 gives alpha 0.25 and counter 20 gives 1.
        val delta = 1f / timeLimit
        img.draw(DisplayManager.batch, counter * delta)
    }
}
