/*
 * Plays a bite from two copies of the BITE sprite, with the lower one turned 180 degrees, starting
 * 100 units above and below the target. They fade in, pause, then close on each other while
 * leaving afterimages, and finally a sound plays and the effect flags itself for removal. All
 * timing comes from counter, which update advances once per call.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_afterimage
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_bite(target_x:Float,target_y:Float) : NormalEffect() {
    private var counter = 0
    private var alpha = 0f
    private val imgOver = Sprite(ResourceManager.getTexture("BITE"))
    private val imgUnder = Sprite(ResourceManager.getTexture("BITE"))
    private val scale = 2.5f
    init{
        imgOver.setScale(scale)
        imgUnder.setScale(scale)

        imgUnder.rotate(180f)

        imgOver.setPosition(target_x - imgOver.width * 0.5f * scale,target_y + 100f)
        imgUnder.setPosition(target_x - imgUnder.width * 0.5f * scale,target_y - 100f)
    }
    override fun update() {
        when(counter){
            in 0..14 -> {
                // Fifteen steps of 0.066 bring alpha to 0.99, and it holds there from counter 15
                // to 44.
                alpha += 0.066f
            }
            in 45..49 -> {
                // Five frames of 24 move each half 120 units: the upper one ends 20 below the
                // target and the lower one 20 above it.
                imgOver.y -= 24f
                imgUnder.y += 24f
                // One pair of afterimages is placed per frame at each sprite's center, with the
                // matching rotation.
                EffectManager.createEffect(
                        EF_afterimage(imgOver.x + imgOver.width * 0.5f,imgOver.y + imgOver.height * 0.5f,scale,0f,"BITE"),
                        EffectManager.EffectLayer.MIDDLE
                )
                EffectManager.createEffect(
                        EF_afterimage(imgUnder.x + imgUnder.width * 0.5f,imgUnder.y + imgUnder.height * 0.5f,scale,180f,"BITE"),
                        EffectManager.EffectLayer.MIDDLE
                )
            }
            50 -> {
                // Reached on the 51st call, since the first call sees counter 0.
                ResourceManager.playSE("SCRABBLE")
                deleteFlag = true
            }
        }
        counter ++
    }

    override fun draw() {
        imgOver.draw(DisplayManager.batch,alpha)
        imgUnder.draw(DisplayManager.batch,alpha)
    }
}
