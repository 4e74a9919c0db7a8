/*
 * Makes a half-transparent sprite jump to alternate sides of x, at ever shorter intervals and ever
 * wider distances, for 120 updates.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_disturbance(val x:Float,y:Float,texture_key:String,private var toggle:Boolean) : NormalEffect(){
    private var counter = 0
    private val img = Sprite(ResourceManager.getTexture(texture_key))

    private var modBy = 60
    private var space = 128f
    init {
        img.setPosition(x,y)
    }
    override fun update() {
        // counter starts at 0, so the first call jumps. After each jump modBy drops by 10 to 15,
        // never below 2, so later jumps come sooner.
        if(counter % modBy == 0){
            if(toggle)  img.x = x + space
            else        img.x = x - space

            space += MathUtils.random(240f,480f)
            toggle = !toggle
            modBy -= MathUtils.random(10,15)
            if(modBy < 2)modBy = 2
        }
        counter ++
        if(counter == 120)deleteFlag = true
    }

    override fun draw() {
        img.draw(DisplayManager.batch,0.5f)
    }
}
