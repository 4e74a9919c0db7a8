/*
 * Single-target ranged attack in two stages. The first update launches a stone effect toward the
 * target, and the 16th resolves the hit as a ranged attack with an impact effect and a sound. A
 * friend using it must select a target and, through setEffectPosition, calls addPressure on the
 * phase's parent during construction.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.Battle.Attack.EF_thrown_stone
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager

class Action_Throw_Stone(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {
    init{
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = "投石"
    }

    override fun setEffectPosition() {
        // This runs from init, so the pressure is added when the action is built, before any
        // update.
        if(executor is Friends) {
            needSelectingTargetFlag = true
            parent.parent.addPressure()
        }
    }

    override fun update() {
        if(counter == 0) {
            val source_x: Float
            val source_y: Float
            val target_x: Float
            val target_y: Float

            // Enemies throw from their own position to numberX at y 225. Friends throw from a
            // point set by their id (id 1 gives x 456, y 32) to 100 left of numberX at numberY.
            if(executor is Enemy){
                source_x = executor.x
                source_y = executor.y
                target_x = numberX
                target_y = 225f
            }
            else{
                source_x = 96f + (360f*executor.id)
                source_y = 32f
                target_x = numberX - 100f
                target_y = numberY
            }
            EffectManager.createEffect(EF_thrown_stone(source_x, source_y, target_x, target_y), EffectManager.EffectLayer.TOP)
        }
        else if(counter == 15){
            //反撃チェックを両方とも通過したときだけ攻撃する
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)
            if(any_action_checked && attack_checked){
                calcDamage(numberX, numberY, target, 1f, true) //bulletflagの有り無しで遠距離攻撃かが変わってくる
                EffectManager.createEffect(EF_attack_effect(numberX, numberY, 1f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("STAMP")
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
