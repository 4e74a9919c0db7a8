/*
 * A single droplet particle that flies from its start point, speeds up, curves and fades, then
 * removes itself after about 13 updates. Drops with leftFlag start between 90° and 135° and turn
 * anticlockwise. The others start between 45° and 90° and turn clockwise, so the two kinds fan
 * apart.
 */
package com.torvovan.gamemain.Effect.Loading

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_loading_drop(x:Float,y:Float,private val leftFlag:Boolean):NormalUIEffect() {

    private var counter = 0
    private val img:Sprite
    private var angle:Float
    private var speed:Float
    private val acceleration:Float
    private var alpha:Float

    init{
        img = Sprite(ResourceManager.getTexture("DROP"))
        if(!leftFlag){
            angle = MathUtils.random(45f,90f)
        }else{
            angle = MathUtils.random(90f,135f)
        }
        speed = 5f
        acceleration = 1f
        alpha = 1f
        img.setScale(2f)
        // The sprite's rotation is set once here and does not follow later changes to angle.
        img.rotate(angle + 90f)
        img.setPosition(x,y)

    }

    override fun update() {
        // Speed starts at 5 and gains 1 each update, so the steps are 5, 6, 7 and so on.
        img.x += MathUtils.cosDeg(angle) * speed
        img.y += MathUtils.sinDeg(angle) * speed
        speed += acceleration
        if(leftFlag){
            angle += 1f
        }else{
            angle -= 1f
        }

        // Five updates (counter 7 to 11) each take 0.2 off alpha, bringing it from 1 to about 0
        // just before removal.
        if(counter in 7..11){
            alpha -= 0.2f
        }



        if(counter < 12){
            counter++
        }else{
            deleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch,alpha)
    }
}
