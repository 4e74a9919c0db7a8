/*
 * Runs a single-target bite that plays out over update calls: the effect appears on the first
 * frame, the hit is resolved at frame 50, and teardown follows once the counter reaches 80.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_bite
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends

class Action_Bite(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(
    parent, command_block, counterFlag){

    private var effectX = 0.0f
    private var effectY = 0.0f

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()

        if(executor is Friends){
            needSelectingTargetFlag = true
        }
    }

    override fun setSkillName() {
        skillName = "かみつき"
    }

    /**
     * Both sides place the effect 85 to the right of numberX. Only the vertical offset depends on
     * whether the executor is an Enemy.
     */
    override fun setEffectPosition() {
        if(executor is Enemy){
            effectX = numberX + 85f
            effectY = numberY - 50f
        }else{
            effectX = numberX + 85f
            effectY = numberY + 200f
        }
    }

    override fun update() {
        if(counter == 0){
            EffectManager.createEffect(EF_bite(effectX, effectY), EffectManager.EffectLayer.TOP)
        }else if(counter == 50){
            // Both counter checks run before any damage, and damage at rate 1.5f is applied only
            // if both pass. If either fails, the hit is skipped, but the timer still runs to 80.
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)

            if(any_action_checked && attack_checked){
                calcDamage(numberX, numberY, target, 1.5f)
            }
        }

        if(counter < 80){
            counter++
        }else{
            //完了処理
            commonTearDown()
        }
    }
}
