/*
 * Deals a single heavy hit of 2.5x damage on its first update if the target passes both counter
 * checks, then ends thirty frames later. The push effect shows either way.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_push
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

class Action_Serval_Jump_End(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init {
        multiTargetFlag = false
        consumePoint = 0

        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "サーバルジャンプ・落"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            effectY = numberY + 100f
        }else{
            effectY = numberY + 200f
            // Only non-enemy executors set the target-selection flag; enemies get the effect 100
            // above numberY instead of 200.
            needSelectingTargetFlag = true
        }
    }

    override fun update(){
        if(counter == 0){
            // Drawn before the checks, so it appears even when the hit is cancelled.
            EffectManager.createEffect(EF_push(numberX, effectY, 25f, 0.1f, 0.8f, 2f,-80f, 0f, "PUSH_YELLOW"),
                    EffectManager.EffectLayer.MIDDLE)
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)

            if(any_action_checked && attack_checked){
                calcDamage(numberX, numberY, target, 2.5f)
                ResourceManager.playSE("SCRABBLE")
            }
        }

        // The counter runs from 0 to 30, and the call at 30 tears down.
        if(counter < 30){
            ++counter
        }else{
            commonTearDown()
        }
    }

    private var effectY = 0f
}
