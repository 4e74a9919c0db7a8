/*
 * Charge attack that hits every live entry of the target array in one update, at a fixed damage
 * rate of 2, then plays one sound. When a friend uses it, construction also calls addPressure on
 * the phase's parent. After the hits the action counts to 30 before teardown.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager

class Action_Rush_All(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag:Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init{
        multiTargetFlag = true
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
        if(executor is Friends) {
            parent.parent.addPressure()
        }
    }

    private var effectX = 0f
    private var effectY = 0f

    override fun setSkillName() {
        skillName = "体当たり"
    }

    override fun setEffectPosition() {
        if(executor is Enemy){
            effectY = numberY + 50f
        }
        else{
            effectY = numberY + 200f
        }
    }

    override fun update() {
        if(counter == 0) {
            //攻撃対象を順に処理
            val target_array = getCharacterBaseTargetArray()
            for(elem in target_array){
                // Skips entries with an empty characterName or with HP of zero or below. Each
                // remaining entry runs its own pair of counter checks, so one target blocking the
                // hit does not stop the loop from reaching the others.
                if(elem.characterName != "" && elem.HP > 0){
                    val any_action_checked = checkCounterForAnyAction(elem)
                    val attack_checked = checkCounterForAttack(elem)
                    if(any_action_checked && attack_checked){
                        // The hit position comes from the target's id: id 0 gives x 228, id 1
                        // gives 588 and id 2 gives 948, always at y 225.
                        val x = 228f + (360f*elem.id)
                        val y = 225f
                        calcDamage(x, y, elem, 2f) //bulletflagの有り無しで遠距離攻撃かが変わってくる
                        EffectManager.createEffect(
                                EF_attack_effect(x, effectY, 2f),
                                EffectManager.EffectLayer.TOP
                        )
                    }

                }
            }
            // Plays once per use, even when no target passed the checks.
            ResourceManager.playSE("TACKLE")
        }
        if(counter < 30){
            counter++
        }
        else{
            commonTearDown()
        }
    }
}
