/*
 * Throws a stone sprite from (x, y) toward a target in 15 frames. The stone is picked at random
 * from four textures, given a random spin, and grows from nothing as it flies.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

/**
 * 石つぶてのエフェクト
 */
class EF_thrown_stone(
    x: Float, y: Float, // 目標の位置
    target_x: Float, target_y: Float
) : NormalEffect() {
    private var counter = 0

    // 画像
    private val img: Sprite
    private var alpha = 1f

    // 軌道の角度
    private val angle: Float
    private var speed = 0f

    init {
        // random(1, 4) includes both ends, so each of the four textures can be chosen.
        when (MathUtils.random(1, 4)) {
            1 -> {
                img = Sprite(ResourceManager.getTexture("STONE1"))
            }
            2 -> {
                img = Sprite(ResourceManager.getTexture("STONE2"))
            }
            3 -> {
                img = Sprite(ResourceManager.getTexture("STONE3"))
            }
            else -> img = Sprite(ResourceManager.getTexture("STONE4"))
        }

        // 移動量を計算
        angle = MathUtils.atan2(target_y - y, target_x - x)
        img.rotate(MathUtils.random(0f, 360f))
        img.setScale(0f)
        img.setPosition(x, y)
        // Speed is the distance divided by 15, so 15 updates cover the whole path. For example, a
        // target 300 px away gives 20 px per frame, and the sprite's position corner ends on the
        // target.
        speed = Math.hypot(
            target_x * 1.0 - x,
            target_y * 1.0 - y
        ).toFloat() / 15f
    }

    override fun update() {
        img.setX(img.getX() + MathUtils.cos(angle) * speed)
        img.setY(img.getY() + MathUtils.sin(angle) * speed)
        // Scale is set from the counter before it is incremented, so it runs from 0 at the first
        // frame to about 0.93 at the 15th.
        img.setScale(0.0666f * counter)

        counter++
        if (counter == 15) deleteFlag = true
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
