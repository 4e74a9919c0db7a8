/*
 * Ranged attack on every live entry of the target array, split over two updates. The first update
 * throws one stone effect per target. The 16th runs per-target counter checks, ranged damage at
 * rate 1 and impact effects, then plays one sound. A friend using it also triggers addPressure on
 * the phase's parent during construction, and the action tears down once the counter reaches 30.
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

class Action_Throw_Stone_All(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag:Boolean = false) : ActionBase(parent, command_block, counterFlag) {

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
        skillName = "投石"
    }

    override fun setEffectPosition() {
        if(executor is Enemy){
            effectX = executor.x
            effectY = executor.y
        }
        else{
            effectY = numberY + 200f
        }
    }

    override fun update() {
        if(counter == 0) {
            //攻撃対象それぞれへ石を投げる
            val target_array = getCharacterBaseTargetArray()
            for(elem in target_array){
                if(elem.characterName != "" && elem.HP != 0){
                    // Each stone aims at the same per-id point the impact uses later: x = 228 +
                    // 360 * id at y 225, so id 2 lands at x 948.
                    val x = 228f + elem.id * 360f
                    val y = 225f
                    EffectManager.createEffect(EF_thrown_stone(effectX, effectY, x, y), EffectManager.EffectLayer.TOP)
                }
            }
        }
        else if(counter == 15){
            // The target array is fetched again at this stage instead of being carried over from
            // counter 0.
            val target_array = getCharacterBaseTargetArray()
            for(elem in target_array){
                if(elem.characterName != "" && elem.HP > 0){
                    val any_action_checked = checkCounterForAnyAction(elem)
                    val attack_checked = checkCounterForAttack(elem)
                    if(any_action_checked && attack_checked){
                        // Damage uses the shared numberX and numberY for every target, while the
                        // impact effect below is placed per target by id.
                        calcDamage(numberX, numberY, elem, 1f, true) //bulletflagの有り無しで遠距離攻撃かが変わってくる
                        val x = 228f + elem.id * 360f
                        val y = 225f
                        EffectManager.createEffect(EF_attack_effect(x, y, 1f), EffectManager.EffectLayer.TOP)
                    }

                }

            }
            // Plays once per use after the loop, whether or not any target was hit.
            ResourceManager.playSE("STAMP")

        }
        if(counter < 30){
            counter++
        }
        else{
            commonTearDown()
        }
    }


}
