/*
 * Plays a timed multi-target debuff driven by a frame counter that each update call advances. The
 * first 30 frames spawn afterimage effects of the executor, and frames 120 to 150 draw question
 * marks around each living target. At frame 180 it rolls the DONTTHINK status on every target that
 * passes both counter checks, and at frame 210 the action tears itself down.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_disturbance
import com.torvovan.gamemain.Effect.Battle.Attack.EF_question
import com.torvovan.gamemain.Effect.Battle.System.EF_bound_string
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class Action_Lycaon_Disturbance(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init {
        multiTargetFlag = true
        consumePoint = 0

        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "攪乱の陣"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            effectY = numberY
        }else{
            effectY = numberY + 200f
        }
    }

    override fun update(){
        val target_array = getCharacterBaseTargetArray()

        // Fires at frames 120, 135 and 150, where questionCount goes 0, 1, 2, so the marks sit at
        // 135, 90 and 45 degrees on a 120-unit arc around each target's slot centre at 200 + 360 *
        // id.
        if(counter in 120..150 && counter % 15 == 0){
            ResourceManager.playSE("QUESTION")
            for(elem in target_array){
                if(elem.characterName == "" || elem.HP == 0){
                    continue
                }

                val defaultX = 200f + 360f * elem.id
                val defaultY = 225f
                val angle = 135f - 45f * questionCount

                val radius = 120f

                // A lifetime of 180 - counter (60, 45, then 30) makes all three marks expire
                // together at frame 180, the moment the status roll happens.
                EffectManager.createEffect(EF_question(defaultX + radius * MathUtils.cosDeg(angle),
                        defaultY + radius * MathUtils.sinDeg(angle), angle, 180 - counter),
                        EffectManager.EffectLayer.MIDDLE)
            }
            ++ questionCount
        }

        // Frames 0, 3, ..., 27 give ten afterimages, and toggle flips between each one.
        if(counter < 30 && counter % 3 == 0){
            EffectManager.createEffect(EF_disturbance(executor.x - 256f, executor.y - 256f, executor.textureKey, toggle),
                    EffectManager.EffectLayer.MIDDLE)
            toggle = !toggle
        }

        if(counter == 180){
            for(elem in target_array){
                if(elem.characterName == "" || elem.HP == 0){
                    continue
                }

                val any_action_checked = checkCounterForAnyAction(elem)
                val attack_checked = checkCounterForAttack(elem)

                if(any_action_checked && attack_checked){
                    // A false result means the status did not land, so a MISS label appears over
                    // that target's slot.
                    if(!elem.judgeBadStatusHit("DONTTHINK", 0.5f, 1)){
                        EffectManager.createEffect(EF_bound_string("MISS", 228f + 360f * elem.id, 225f), EffectManager.EffectLayer.TOP)
                    }
                }
            }
            ResourceManager.playSE("STATUS_DOWN")
        }

        // The counter stops at 210, and the call that finds it there tears the action down.
        if(counter < 210){
            ++counter
        }else{
            commonTearDown()
        }
    }

    private var questionCount = 0

    private var toggle = false

    private var effectY = 0f
}
