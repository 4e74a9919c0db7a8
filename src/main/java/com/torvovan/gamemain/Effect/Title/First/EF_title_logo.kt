/*
 * Draws the title logo horizontally centred with its bottom at mid-screen height; during its first
 * 30 updates it fades in and rises, then holds still.
 */
package com.torvovan.gamemain.Effect.Title.First

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_title_logo : NormalUIEffect() {
    private var alpha = 0f
    private var counter = 0
    private val img = Sprite(ResourceManager.getTexture("TITLE_LOGO"))
    private val baseY = DisplayManager.height * 0.5f

    init {
        img.setPosition(DisplayManager.width * 0.5f - img.width * 0.5f, baseY)
    }

    override fun update() {
        // 0.5秒間でフェードインしながら浮き上がる
        if(counter < 30) {
            alpha += 0.033f
            // At counter 29 the angle is 87°, so the logo settles about 60 units above baseY, with
            // alpha 0.99.
            img.y = baseY + 60f * MathUtils.sinDeg(counter * 3f)
            counter++
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
