/*
 * Trades health for stat boosts on the executor over a 180-tick counter. At 0 it deals itself
 * fixed damage, at 60 it adds an ATK rate entry and at 120 a DEF rate entry, each with a mark
 * effect and a sound. Effect coordinates are captured from the executor once, during construction.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.System.EF_buf_debuf_mark
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager

class Action_Autophagy(
  parent: ExecutePhase, command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {

  private var effectX = 0f
  private var effectY = 0f

  override fun setSkillName() {
    skillName = "オートファジー"
  }

  init {
    enemyTargetFlag = false
    multiTargetFlag = false
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {
    effectX = executor.x
    effectY = executor.y
  }

  override fun update() {
    when (counter) {
      0 -> {
        ResourceManager.playSE("STATUS_DOWN")
        // Self-damage is 10% of HPBase, truncated: HPBase 255 gives 25.5, so 25.
        fixedDamage(executor.x, executor.y - 200f, executor, (executor.HPBase*0.1f).toInt())
      }
      60 -> {
        EffectManager.createEffect(
          EF_buf_debuf_mark(effectX, effectY, EF_buf_debuf_mark.Status.ATK,
            true), EffectManager.EffectLayer.TOP)
        // Appends rather than replaces, so each use stacks another 1.5 entry in the list.
        executor.ATKChangeRates.add(MutablePair(1.5f, 3))
        ResourceManager.playSE("STATUS_UP")
      }
      120 -> {
        EffectManager.createEffect(
          EF_buf_debuf_mark(effectX, effectY, EF_buf_debuf_mark.Status.DEF,
            true), EffectManager.EffectLayer.TOP)
        executor.DEFChangeRates.add(MutablePair(1.5f, 3))
        ResourceManager.playSE("STATUS_UP")
      }
    }
    if (counter < 180) counter++ else commonTearDown()
  }

}
