/*
 * A multi-target drain skill run frame by frame from update(). It shows visual effects on every
 * living target for the first 60 frames, deals damage at frame 90 and heals the executor at frame
 * 180. damageSum holds the damage from the hit until the heal, so the heal only sees damage done
 * earlier in the same action. After counter reaches 210 the next update calls commonTearDown().
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.Attack.EF_sandstar_drain
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager

class Action_SandstarDrain(parent_arg:ExecutePhase, command_block_arg: CommandBlock_Base,counterFlag:Boolean = false): ActionBase(parent_arg,command_block_arg,counterFlag){

    /**
     * Total damage returned by calcDamage across all targets hit at frame 90, reused as the heal
     * amount at frame 180.
     */
    private var damageSum = 0
    private var effectY = 0f
    /**
     * Set to true at frame 120, between the damage step and the heal step.
     */
    var absorbFlag:Boolean = false

    init {
        multiTargetFlag = true
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }


    override fun setSkillName() {
        skillName = "サンドスタードレイン"
    }


    override fun setEffectPosition() {
        effectY = numberY - 100f
    }

    override fun update() {
        // Even frames below 60 give 30 effect bursts (0, 2, …, 58); the else-if chain keeps frames
        // 90 and 120 out of this branch.
        if(counter < 60 && counter % 2 == 0){
            //見栄え用
            val target_array = getCharacterBaseTargetArray()
            for(character in target_array) {
                if (character.characterName != "" && character.HP > 0) {
                    // Effect x is 228 + 360 × id, so id 0 is drawn at 228 and id 1 at 588.
                    EffectManager.createEffect(EF_sandstar_drain(this, 228f + 360f * character.id, 275f), EffectManager.EffectLayer.TOP)
                }
            }
        } else if(counter == 90){
            //効果処理
            ResourceManager.playSE("STATUS_DOWN")
            val target_array = getCharacterBaseTargetArray()
            for(elem in target_array){
                if(elem.characterName != "" && elem.HP > 0){
                    // Both checks are stored before being combined, so neither call is skipped by
                    // short-circuit evaluation.
                    val any_action_checked = checkCounterForAnyAction(elem)
                    val attack_checked = checkCounterForAttack(elem)
                    if(any_action_checked && attack_checked) {
                        damageSum += calcDamage(numberX, numberY, elem, 1.675f)
                        // The status roll is only made for targets that passed both counter checks
                        // and took damage.
                        elem.judgeBadStatusHit("OBLIVION", 0.25f,1)
                    }
                }
            }
        } else if(counter == 120){
            absorbFlag = true
        }

        // This is a separate if rather than part of the chain above, so it runs independently of
        // the frame-90 and frame-120 branches.
        if(counter == 180){
            ResourceManager.playSE("HEAL")
            //回復処理
            fixedHeal(executor.x, executor.y - 200f, executor,damageSum)
        }

        if(counter < 210) counter++
        else commonTearDown()
    }
}
