/*
 * Spawns one note sprite, picked at random from a sheet, that drifts along a random heading while
 * bobbing up and down, then flags itself for deletion after 60 updates.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils

class EF_melody(x: Float, y: Float) : NormalEffect() {

    private var counter = 0
    private var alpha = 1f

    private val speed = MathUtils.random(4f, 8f)
    private val angle = MathUtils.random(0f, 360f)
    private val img: Sprite
    private var baseY = 0f

    init {
        // pick a random note from the sprite sheet
        val w = 32
        val h = 32
        // The sheet is read as a grid of 32x32 cells, 4 columns by 10 rows, and x1 and y1 give the
        // pixel corner of one cell.
        val x1 = w * MathUtils.random(0, 3)
        val y1 = h * MathUtils.random(0, 9)
        val scale = 2.5f
        img = Sprite(TextureRegion(ResourceManager.getTexture("MELODY"), x1, y1, w, h))
        img.rotate(MathUtils.random(-10f, 10f))
        img.setScale(scale)
        // The offset is half the scaled size, so the note appears around the spawn point.
        img.setPosition(x - img.width * scale * 0.5f, y - img.height * scale * 0.5f)
        baseY = img.y
    }

    override fun update() {
        img.x += MathUtils.cosDeg(angle) * speed
        baseY += MathUtils.sinDeg(angle) * speed
        // baseY carries the straight-line motion, and the sine adds a 60-pixel bob on top of it,
        // completing one cycle every 36 updates.
        img.y = baseY + 60 * MathUtils.sinDeg(counter * 10f)

        if (counter in 46..60) {
            // Only counters 46 to 59 reach here before deletion. From 1, alpha reaches 0 in two
            // steps: 0.3334, then below zero and clamped.
            alpha -= 0.6666f
            if (alpha < 0f) {
                alpha = 0f
            }
        }

        counter++
        if (counter == 60) {
            deleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
