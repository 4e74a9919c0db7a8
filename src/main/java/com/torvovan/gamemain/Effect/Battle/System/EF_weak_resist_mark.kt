/*
 * Shows a weakness or resistance marker at a point. The marker fades in and repeats a short
 * hop-and-flip every 180 frames until deleteCondition returns true, then fades out over 10 frames
 * before setting deleteFlag.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_weak_resist_mark(var x : Float, var y : Float, weak_flag : Boolean, private val deleteCondition : () -> Boolean) : NormalUIEffect(){

    private val img = Sprite(ResourceManager.getTexture("${if(weak_flag)"WEAK" else "RESIST"}_MARK"))
    private var alpha = 0f
    private val initY = y

    private var counter = 0
    private var deleteCounter = 0
    private var prepareDeleteFlag = false

    init{
        this.x -= img.width * 0.5f
        img.setPosition(this.x,this.y)//weakの横の長さとresistの横の長さが違うから真ん中に合わせる処理をする
    }

    override fun update() {
        if(prepareDeleteFlag){
            // Alpha drops by 0.1 per update, clamped at 0, for 10 updates, and deleteFlag is set
            // on the update after that.
            if(deleteCounter < 10){
                alpha = maxOf(alpha - 0.1f, 0f)
            }else{
                deleteFlag = true
            }
            deleteCounter++
        }else{
            if(alpha < 1f) alpha += 0.1f

            if(counter < 30) {
                // For frames 0 to 29 of each cycle the horizontal scale is cos(18·counter), which
                // mirrors the sprite about its centre origin (1 at 0, -1 at 10, 1 at 20), while y
                // rises up to 60 pixels with its peak at counter 15.
                img.setScale(MathUtils.sinDeg(90f + counter * 18f) * 1f,1f)
                img.y = initY + 60f * MathUtils.sinDeg(counter * 6f)
            }else{
                img.setScale(1f,1f)
                img.y = initY
            }
            counter++
            if(counter == 180){
                counter = 0
            }
            if(deleteCondition())
                prepareDeleteFlag = true
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch,alpha)
    }
}
