/*
 * Scales the image from 0.75 up to 0.94 over 20 frames. Alpha stays at 0.5 until the last four
 * frames, where it falls to 0.1, and then deleteFlag is set.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

//画像を拡大しながらフェードアウトさせるエフェクト
class EF_pose(x: Float, y: Float, texture_key: String) : NormalEffect() {
    private val img: Sprite = Sprite(ResourceManager.getTexture(texture_key))
    private var counter = 0
    private var alpha = 0.5f

    init {
        // This centres the image on (x - 10, y) before it is scaled about its centre.
        img.setPosition(x - img.width*0.5f - 10f, y - img.height*0.5f)
        img.setScale(0.75f)
    }

    override fun update() {
        if(counter < 20) {
            img.setScale(0.75f + 0.01f*counter)
            if(counter > 15) alpha -= 0.1f
            counter ++
        } else {
            deleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
