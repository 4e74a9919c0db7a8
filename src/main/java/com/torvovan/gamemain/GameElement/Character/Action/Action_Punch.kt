/*
 * Single-target melee attack that the execute phase advances one update at a time. The init block
 * marks it as a free, one-target action, runs the shared setup and then picks the effect offset.
 * The first update resolves the hit at damageRate with a small effect and a sound, and later
 * updates only count until teardown.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

class Action_Punch(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag:Boolean = false, private val damageRate:Float = 1.0f) : ActionBase(parent, command_block, counterFlag) {

    init{
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    private var effectY = 0f

    override fun setSkillName() {
        skillName = "パンチ"
    }

    /**
     * Enemy executors use an offset of 50 from numberY and everyone else 200; only non-enemy
     * executors must pick a target.
     */
    override fun setEffectPosition() {
        if(executor is Enemy){
            effectY = numberY + 50f
        }
        else{
            effectY = numberY + 200f
            needSelectingTargetFlag = true
        }
    }

    override fun update() {
        if(counter == 0) {
            //反撃チェックを両方とも通過したときだけ攻撃する
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)
            if(any_action_checked && attack_checked){
                calcDamage(numberX, numberY, target, damageRate) //bulletflagの有り無しで遠距離攻撃かが変わってくる
                EffectManager.createEffect(EF_attack_effect(numberX, effectY, 1f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("SCRABBLE")
            }
        }
        // Updates with counter 0 to 29 count up, so the 31st update is the first to call
        // commonTearDown.
        if(counter < 30){
            counter++
        }
        else{
            commonTearDown()
        }
    }
}
