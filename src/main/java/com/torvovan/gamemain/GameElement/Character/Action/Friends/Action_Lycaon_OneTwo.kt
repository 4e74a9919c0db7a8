/*
 * Runs a single-target strike that resolves on the first update and ends thirty frames later. Only
 * non-enemy executors raise needSelectingTargetFlag, and enemies get a lower hit effect.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

class Action_Lycaon_OneTwo(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init {
        multiTargetFlag = false
        consumePoint = 0

        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "伝家の宝刀ワンツー"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            // An enemy's hit effect sits 50 above numberY, against 200 for other executors.
            effectY = numberY + 50f
        }else{
            effectY = numberY + 200f
            needSelectingTargetFlag = true
        }
    }

    override fun update(){
        // Damage, effect and sound happen only when the target passes both counter checks;
        // otherwise frame 0 does nothing visible.
        if(counter == 0){
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)

            if(any_action_checked && attack_checked){
                // While a chain is active, the hit takes all the target's HP instead of 1.25x damage.
                if(parent.chain > 0){
                    fixedDamage(numberX, numberY, target, target.HP)
                }else{
                    calcDamage(numberX, numberY, target, 1.25f)
                }
                EffectManager.createEffect(EF_attack_effect(numberX, effectY, 2f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("TACKLE")
            }
        }

        // The counter climbs from 0 to 30, and the call that sees 30 tears down, giving 31 update
        // calls in all.
        if(counter < 30){
            ++counter
        }else{
            commonTearDown()
        }
    }

    private var effectY = 0f
}
