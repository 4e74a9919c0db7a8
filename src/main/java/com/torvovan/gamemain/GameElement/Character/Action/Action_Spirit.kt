/*
 * Attack-raising buff aimed at a character chosen with enemyTargetFlag off. Its first update marks
 * the target with an ATK-up sign, appends a rate entry to the target's ATKChangeRates and plays a
 * sound. The action then counts to 60 before tearing down.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.System.EF_buf_debuf_mark
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager

class Action_Spirit(
        parent: ExecutePhase,
        command_block: CommandBlock_Base,
        counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {
    init {
        enemyTargetFlag = false
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    private var effectY = 0f

    override fun setSkillName() {
        skillName = "気合"
    }

    override fun setEffectPosition() {
        if (executor is Enemy) {
            effectY = numberY
        } else {
            needSelectingTargetFlag = true
            effectY = numberY + 200f
        }
    }

    override fun update() {
        if (counter == 0) {
            // The mark and the multiplier below both go to the target.
            EffectManager.createEffect(EF_buf_debuf_mark(target.x, target.y, EF_buf_debuf_mark.Status.ATK, true), EffectManager.EffectLayer.TOP)
            // add appends, so a target that already has entries keeps the earlier ones alongside
            // this new one.
            target.ATKChangeRates.add(MutablePair(1.25f, 3))

            ResourceManager.playSE("STATUS_UP")
        }
        // Updates with counter 0 to 59 count up; the 61st calls commonTearDown.
        if (counter < 60) {
            counter++
        } else {
            commonTearDown()
        }
    }
}
