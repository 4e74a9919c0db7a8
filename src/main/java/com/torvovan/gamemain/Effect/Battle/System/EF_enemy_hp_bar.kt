/*
 * Draws an enemy HP bar with a background and a frame, fades it in over 15 frames and deletes it
 * once HP reaches 0. update recomputes the fill's width and colour only when HP differs from the
 * last value it saw.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_enemy_hp_bar (val enemy:Enemy, val x:Float,val y:Float):NormalEffect(){
    private val hpBarBack = Sprite(ResourceManager.getTexture("HPBAR_BACK"))
    private val hpBar = Sprite(ResourceManager.getTexture("HPBAR"))
    private val hpBarFrame = Sprite(ResourceManager.getTexture("HPBAR_FRAME"))
    private var baseBarX = x + 57f

    /**
     * Starting at 0 makes the first update size the bar for any nonzero HP.
     */
    private var beforeHP = 0
    private var alpha = 0f
    private var counter = 0

    init{
        hpBarBack.setPosition(baseBarX,y + 40f)
        hpBar.setPosition(baseBarX,y + 40f)
        hpBarFrame.setPosition(x + 6f,y + 37f)
        hpBar.setColor(0f,1f,0f,alpha)
    }

    override fun update() {
        if(beforeHP != enemy.HP){
            val rate = enemy.HP.toFloat() / enemy.HPBase.toFloat()
            hpBar.setScale(rate,1f)
            // The sprite scales around its centre, so moving it left by half the lost width keeps
            // the left edge at baseBarX.
            hpBar.x = baseBarX - hpBar.width * (1f - rate) * 0.5f
            beforeHP = enemy.HP
            // The colour runs from green through yellow to red: rate 0.75 gives red 0.5 and green
            // 1, and rate 0.25 gives red 1 and green 0.5.
            if(rate > 0.5f){
                hpBar.setColor(1f - (rate - 0.5f)*2f,1f,0f,alpha)
            }else{
                hpBar.setColor(1f,rate*2f,0f,alpha)
            }
        }
        if(counter < 15){
            alpha += 0.066f
            hpBar.setAlpha(alpha)
            counter++
        }
        if(enemy.HP == 0){
            deleteFlag = true
        }
    }

    override fun draw() {
        hpBarBack.draw(DisplayManager.batch,alpha)
        hpBar.draw(DisplayManager.batch,alpha)
        hpBarFrame.draw(DisplayManager.batch,alpha)
    }
}
