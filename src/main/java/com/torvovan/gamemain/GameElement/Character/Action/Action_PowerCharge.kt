/*
 * A charge-up action that plays a fire sound on frame 0 and spawns one randomly placed smoke
 * particle per frame for 60 frames. It then waits until frame 75 before calling commonTearDown.
 * Friends are positioned by slot and enemies by their own coordinates.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_smoke
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3

class Action_PowerCharge(parent : ExecutePhase, command_block: CommandBlock_Base, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag) {

    private var effectX : Float = 0F
    private var effectY : Float = 0F

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "力を溜める"
    }

    override fun setEffectPosition(){
        if(executor is Friends){
            effectX = 198F + 360F * executor.id
            effectY = 225F
        }else{
            // Enemy smoke starts 200 below the executor's position.
            effectX = executor.x
            effectY = executor.y - 200F
        }
    }

    override fun update(){

        if(counter == 0){
            ResourceManager.playSE("FIRE")
        }

        if(counter < 60){

                // The horizontal spread is plus or minus 60 * 200 / 96 = 125 around effectX, and
                // size, drift and rise speed are also randomized for each particle.
                EffectManager.createEffect(EF_smoke(effectX + MathUtils.random(-(60 * 200F / 96F), (60 * 200F / 96F)), effectY, MathUtils.random(1.5F,2F), 0.8F,MathUtils.random(-10F,10F), MathUtils.random(20F,50F),0,5, Vector3(1f,0.5f,0.5f), addFlag = false, subFlag = false), EffectManager.EffectLayer.TOP)

        }else if(counter == 75){

            // Frames 60 to 74 add no smoke, which leaves time for earlier particles to play out
            // before teardown.
            commonTearDown()
        }
        counter ++
    }

}
