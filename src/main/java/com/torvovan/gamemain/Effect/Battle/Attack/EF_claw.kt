/*
 * Draws a five-stroke claw slash by stepping every sprite through 60-by-180 regions of the named
 * texture, one region per update. The effect is flagged for removal after nine frames.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Array

class EF_claw(textureName:String, centerX:Float, centerY:Float,angle:Float,scale:Float,space:Float) :NormalEffect() {
    private var counter = 0
    private val imgs = Array<Sprite>()
    init {
        for(i in 0..4){
            val sprite = Sprite(TextureRegion(ResourceManager.getTexture(textureName),0,0,60,180))
            sprite.setScale(scale)
            sprite.rotate(angle)
            // The factor 2 - i runs 2, 1, 0, -1, -2. The strokes therefore line up along angle,
            // the third at (centerX, centerY) and the others spaced out on either side.
            sprite.setPosition(centerX - MathUtils.cosDeg(angle) * space * (2f - i),centerY - MathUtils.sinDeg(angle) * space * (2f - i))
            imgs.add(sprite)
        }
    }
    override fun update() {
        if(counter < 9) {
            // Region x goes 0, 60, ... 480, and the tenth call sets deleteFlag instead.
            imgs.forEach { it.setRegion(counter * 60,0,60,180) }
            counter ++
        }else deleteFlag = true
    }

    override fun draw() {
        imgs.forEach { it.draw(DisplayManager.batch) }
    }
}
