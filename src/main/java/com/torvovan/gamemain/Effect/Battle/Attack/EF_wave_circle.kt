/*
 * Moves a sonic-wave strip cut from one texture upward 30 px per frame for 15 frames, fading it
 * out over the last five.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * ソニックウェーブの、本体になる
 * 波エフェクト
 */
class EF_wave_circle(
    x: Float, y: Float, topFlag: Boolean
) : NormalEffect() {
    private var counter //カウンタ
            : Int
    private val texture: TextureRegion
    private val img: Sprite

    //透明度
    private var alpha: Float

    //移動
    private val speed: Float
    init {
        when (topFlag){
            true ->{
                // topFlag selects the 24 px high strip starting at row 40; otherwise the 40 px
                // strip at row 0 is used.
                texture = TextureRegion(ResourceManager.getTexture("SONIC_WAVE"), 0, 40, 480, 24)
            }
            else ->{
                texture = TextureRegion(ResourceManager.getTexture("SONIC_WAVE"), 0, 0, 480, 40)
            }
        }
        img = Sprite(texture)
        this.alpha = 1f
        speed = 30f
        counter = 0
        // Sprite scales about its origin, which defaults to its centre, so the strip doubles in
        // height without moving its centre.
        img.setScale(1f, 2f)
        // The unscaled width and height centre the sprite on (x, y).
        img.setPosition(x - img.getWidth() * 0.5f, y - img.getHeight() * 0.5f)
    }

    override fun update() {
        if (counter < 15) {
            // On counters 10 to 14 alpha drops by 0.2 each frame, from 1 to about 0.
            if (counter >= 10) alpha -= 0.2f
            img.setY(img.getY() + speed)
            counter++
        } else deleteFlag = true
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
