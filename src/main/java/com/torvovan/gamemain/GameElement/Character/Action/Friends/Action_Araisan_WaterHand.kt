/*
 * A single-target heal that also sets up a heal over time on the target. At frame 0 it heals
 * immediately, then sets autoHealRest to 3 and autoHealDeal to a fraction of the amount just
 * healed. A Friends executor uses a ×1 or ×1.25 multiplier and gives 37.5% per tick; any other
 * executor uses ×2 and gives 50%. setEffectPosition fixes the effect origin during init. For
 * friends, the x coordinate is filled in only at frame 0, from target.id.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class Action_Araisan_WaterHand (parent_arg: ExecutePhase, command_block_arg: CommandBlock_Base, counterFlag: Boolean = false): ActionBase(parent_arg, command_block_arg,counterFlag) {


    private var effectX = 0f
    private var effectY = 0f

    init{
        enemyTargetFlag = false
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = "マジカルウォーターハンド"
    }

    override fun setEffectPosition() {
        // An Enemy centres the effect on itself; any other executor uses a fixed row at y = 225
        // and must pick a target.
        if (executor is Enemy) {
            effectX = executor.x
            effectY = executor.y
        } else {
            effectY = 225f
            needSelectingTargetFlag = true
        }
    }

    override fun update() {
        if(counter == 0){
            if(executor is Friends) {
                // The effect is drawn over the target's slot, for example x = 575 for id 1.
                effectX = 215f + 360f * target.id
                val heal = calcHeal(numberX, numberY, target, if (executor.judgeAttributeSuit(target) == "RESIST") 1.25f else 1f)
                target.autoHealRest = 3
                // The per-tick amount is 37.5% of the immediate heal, truncated: a heal of 200
                // gives 75.
                target.autoHealDeal = (heal * 0.375f).toInt()
            }
            else {
                //エネミー本体の場合は
                val heal = calcHeal(numberX, numberY, target, 2f)
                target.autoHealRest = 3
                // With the ×2 heal, half is kept per tick, so an immediate 400 gives 200 per tick.
                target.autoHealDeal = (heal * 0.5f).toInt()
            }

            // 50 lights are scattered in a 200 × 200 square around the effect origin.
            for (i in 1..50) EffectManager.createEffect(EF_effect_light(MathUtils.random(effectX - 100f, effectX + 100f), MathUtils.random(effectY - 100f, effectY + 100f), 10f, 20f, 1, 20, 0f, 0f, 1f), EffectManager.EffectLayer.TOP)
            ResourceManager.playSE("HEAL")
        }

        if(counter < 30) counter++
        else commonTearDown()
    }
}
