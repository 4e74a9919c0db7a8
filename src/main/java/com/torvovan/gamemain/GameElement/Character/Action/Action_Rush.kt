/*
 * Single-target charge attack that the execute phase drives update by update, with the same timing
 * as the punch. It differs in three ways: a damageRate the caller must supply, a larger hit effect
 * and its own sound. Its display name comes from the command block instead of a fixed string.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

class Action_Rush(parent: ExecutePhase, command_block: CommandBlock_Base, private val damageRate:Float, counterFlag:Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    private var effectY = 0f
    /**
     * Declared above the init block, so it is already assigned if setSkillName runs during
     * construction.
     */
    private val skillNameOuter = commandBlock.skillName

    init{
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = skillNameOuter
    }

    override fun setEffectPosition() {
        if(executor is Enemy){
            effectY = numberY + 50f
        }
        else{
            effectY = numberY + 200f
            needSelectingTargetFlag = true
        }
    }

    /**
     * Damage and the effect happen only on the counter-0 update; updates with counter 0 to 29
     * count up and the 31st tears down.
     */
    override fun update() {
        if(counter == 0) {
            //反撃チェックを両方とも通過したときだけ攻撃する
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)
            if(any_action_checked && attack_checked){
                calcDamage(numberX, numberY, target, damageRate)
                EffectManager.createEffect(EF_attack_effect(numberX, effectY, 2f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("TACKLE")
            }
        }
        if(counter < 30){
            counter++
        }
        else{
            commonTearDown()
        }
    }
}
