/*
 * A counter-stance action. For its first 45 frames it draws pose effects using the executor's
 * texture. At frame 60 a friend executor gets a CP_craw counter policy with a PDConditionByTurn(3)
 * delete condition, and then the action tears down. Enemy executors get only the visuals and the
 * teardown.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.System.EF_pose
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Dummy
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy.CP_craw
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PDConditionByTurn

class Action_Pose_Counter (parent : ExecutePhase, command_block: CommandBlock_Base, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag){

    private var effectX : Float = 0F
    private var effectY : Float = 0F

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "ポーズ・オブ・カウンター"
    }

    override fun setEffectPosition(){
        if(executor is Friends){
            effectX = 228F + 360F * executor.id
            effectY = 225F
        }
    }

    override fun update(){

        // Fires on frames 0, 15 and 30, giving three pose effects.
        if(counter < 45 && counter % 15 == 0){
            EffectManager.createEffect(EF_pose(effectX,effectY,executor.textureKey),EffectManager.EffectLayer.MIDDLE)
        }

        if(counter == 60){

            if(executor is Friends){
                // Clearing earlier CP_craw entries first means a recast replaces the existing
                // counter rather than adding a second one.
                executor.counterForAnyActionPolicyArray.removeAll { it is CP_craw }
                // The counter policy gets a dummy command block for this executor, so it does not
                // reuse the block this action came from.
                val command_block = CommandBlock_Dummy(parent.parent,executor)
                executor.counterForAnyActionPolicyArray.add(CP_craw(parent.parent,command_block, PDConditionByTurn(3)))
            }

            commonTearDown()
        }

        counter ++
    }
}
