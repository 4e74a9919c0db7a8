/*
 * Pops a friends mark in at a random tilt of up to 45 degrees either way and waits. It then flings
 * the mark off screen in the given direction with rising speed and deletes it once it is fully
 * outside.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_fadein_friends(val x:Float,val y:Float,private val direction:Float,private val waitTime:Int):NormalUIEffect(){
    private val img = Sprite(ResourceManager.getTexture("FRIENDS_MARK"))

    private var speed = 0f
    private val accelerationSpeed = 1.25f

    private var counter = 0

    init{
        img.setScale(0f)
        img.setPosition(x,y)
        img.rotate(MathUtils.random(-45f,45f))
    }

    override fun update() {
        if(counter < 10){
            // Scale grows 0.1 per frame, reaches 0.9 on frame 9 and then stays there.
            img.setScale(0.1f * counter)
        }
        else if(counter >= waitTime){
            img.x += MathUtils.cosDeg(direction) * speed
            img.y += MathUtils.sinDeg(direction) * speed
            speed += accelerationSpeed
            when{
                img.x < 0f - img.width -> deleteFlag = true
                img.x > DisplayManager.width + img.width -> deleteFlag = true
                img.y < 0f - img.height -> deleteFlag = true
                img.y > DisplayManager.height + img.height -> deleteFlag = true
            }
        }

        counter++
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }
}
