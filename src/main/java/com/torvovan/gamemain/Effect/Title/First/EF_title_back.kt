/*
 * Draws a sprite loaded from the given texture key, centred on the screen once at construction;
 * update is empty, so nothing changes between frames.
 */
package com.torvovan.gamemain.Effect.Title.First

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_title_back(texture_key: String) : NormalEffect() {
    private val img = Sprite(ResourceManager.getTexture(texture_key))

    override fun update() {

    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }

    init{
        DisplayManager.movePositionScreenCentor(img)
    }
}
