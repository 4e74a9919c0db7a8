/*
 * Draws a half-transparent copy of the dragged character or empty slot that follows the finger and
 * deletes itself on the first frame without a touch.
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_party_movable(texture_key: String, x: Float, y: Float) : NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private val width = img.width
    private val height = img.height
    /**
     * A bare slot background is drawn at 0.75 scale and character sprites at 0.5.
     */
    private val scale = if (texture_key == "PSBACK_NO") 0.75f else 0.5f

    init {
        img.setScale(scale)
        img.setPosition(x, y)
    }

    override fun update() {
        if (Gdx.input.isTouched) {
            val touch_pos = DisplayManager.calcTouchPosition()
            // Sprite scales about its centre, so centring with the unscaled size keeps the image
            // on the touch point at either scale.
            img.setPosition(
                touch_pos.x - (width * 0.5f),
                touch_pos.y - (height * 0.5f)
            )
        } else {
            deleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, 0.5f)
    }
}
