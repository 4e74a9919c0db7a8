/*
 * A guard action. On its first frame it sets the executor's guardFlag and shows a guard effect,
 * but only when checkCounterForAnyAction(target) passes. After 45 frames it calls commonTearDown.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_guard_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Friends

class Action_Guard(parent : ExecutePhase, command_block: CommandBlock_Base, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag) {


    private var effectX : Float = 0F
    private var effectY : Float = 0F

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "防御"
    }

    override fun setEffectPosition(){
        if(executor is Friends){
            // Friend guard effects sit at fixed slot positions, for example id 1 gives x = 215 +
            // 360 = 575. Enemies use their own coordinates.
            effectX = 215F + 360F * executor.id
            effectY = 225F
        }else{
            effectX = executor.x
            effectY = executor.y
        }
    }

    override fun update(){

        if(counter == 0){
            if(checkCounterForAnyAction(target)){

                executor.guardFlag = true

                EffectManager.createEffect(EF_guard_effect(effectX,effectY), EffectManager.EffectLayer.TOP)

            }
        }

        // Counter stops at 45, and from then on each update call goes to the teardown branch.
        if(counter < 45){
            counter ++
        }else{
            commonTearDown()
        }
    }
}
