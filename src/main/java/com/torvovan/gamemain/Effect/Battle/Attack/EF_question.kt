/*
 * Shows the QUESTION texture, which jolts back and forth along a given angle for its first 15
 * updates and then rests until waitTime updates have passed.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_question(x: Float, y: Float, val angle: Float, val waitTime: Int) : NormalEffect() {

    private var counter = 0
    private var speed = 0f
    private val img = Sprite(ResourceManager.getTexture("QUESTION"))
    private val baseX = x
    private val baseY = y

    init {
        // Rotating by angle minus 90 degrees turns the texture's upward edge towards angle.
        img.rotation = angle - 90f
        img.setPosition(x, y)
    }

    override fun update() {
        if (counter < waitTime) {
            // short bounce along the angle during the first frames
            if (counter < 15) {
                // At 36 degrees per update, the sine completes a cycle every 10 updates. Counter 2
                // gives about -28.5, a pull opposite to angle, and counter 7 gives about +28.5
                // along it.
                speed = -30f * MathUtils.sinDeg(counter * 36f)
                img.x = baseX + MathUtils.cosDeg(angle) * speed
                img.y = baseY + MathUtils.sinDeg(angle) * speed
            }
            counter++
        } else {
            // With a waitTime of 0 or less, the sprite is flagged on its first update.
            deleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }
}
