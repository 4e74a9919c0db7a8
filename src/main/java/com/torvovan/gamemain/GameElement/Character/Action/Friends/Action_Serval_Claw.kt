/*
 * Runs a multi-target slash that hits every living target once on the first update and ends thirty
 * frames later. Building the action for a Friends executor also calls addPressure on the phase's
 * parent, so pressure rises as soon as the action is created, before any hit resolves.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.Attack.EF_claw
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager

class Action_Serval_Claw(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init {
        multiTargetFlag = true
        consumePoint = 0

        commonSetUp()
        setEffectPosition()

        if(executor is Friends){
            parent.parent.addPressure()
        }
    }

    override fun setSkillName(){
        skillName = "烈風のサバンナクロー"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            effectY = numberY - 100f
        }else{
            effectY = numberY + 200f
        }
    }

    override fun update(){
        if(counter == 0){
            // Both claw effects are drawn whether or not any target is actually hit.
            EffectManager.createEffect(EF_claw("SLASH_YELLOW", DisplayManager.width * 0.25f, effectY, 260f, 6f, 70f),
                    EffectManager.EffectLayer.TOP)
            EffectManager.createEffect(EF_claw("SLASH_YELLOW", DisplayManager.width * 0.75f, effectY, 100f, 6f, 70f),
                    EffectManager.EffectLayer.TOP)

            val target_array = getCharacterBaseTargetArray()
            // Counts every entry with HP above zero, named or not. Exactly one gives 1.375,
            // otherwise 1.125, so with two of three still standing each takes 1.125.
            val damageRate = (if(target_array.count{ it.HP > 0 } == 1) 1.375f else 1.125f)

            for(elem in target_array){
                if(elem.characterName == "" || elem.HP <= 0){
                    continue
                }

                val any_action_checked = checkCounterForAnyAction(elem)
                val attack_checked = checkCounterForAttack(elem)

                if(any_action_checked && attack_checked){
                    calcDamage(numberX, numberY, elem, damageRate)
                }
            }
            // The sound plays even if every target failed the counter checks.
            ResourceManager.playSE("SCRABBLE")
        }

        if(counter < 30){
            ++counter
        }else{
            commonTearDown()
        }
    }

    private var effectY = 0f
}
