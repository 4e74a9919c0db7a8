/*
 * Shows a sprite that jitters sideways around x for 60 frames at half opacity.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

/**
 * 行動順番を繰り上げるエフェクト
 */
class EF_speedUp(
    val x: Float,
    y: Float,
    texture_key: String
) : NormalEffect() {
    // カウンタ
    private var counter = 0

    // 画像
    private val img: Sprite

    init {
        img = Sprite(ResourceManager.getTexture(texture_key))
        img.setPosition(this.x, y)
    }

    override fun update() {
        // Even frames shift right and odd frames shift left by sin(counter·3°)·150. At counter 30
        // the two images are ±150 px apart from x, and by counter 59 they are only about ±8 px
        // apart.
        if (counter % 2 == 0) img.setX(x + MathUtils.sinDeg(this.counter * 3f) * 150f)
        else img.setX(x - MathUtils.sinDeg(this.counter * 3f) * 150f)

        // The effect is flagged for deletion after its 60th update.
        counter++
        if (counter == 60) deleteFlag = true
    }

    override fun draw() {
        img.draw(DisplayManager.batch, 0.5f)
    }

}
