/*
 * Strikes one target on the first tick and heals the executor by the damage dealt, then waits
 * until counter 30 to tear down.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager

class Action_Flagella_Whip(
  parent: ExecutePhase,
  command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {
  private var effectY = 0f

  override fun setSkillName() {
    skillName = "鞭毛ムチ"
  }

  init {
    multiTargetFlag = false
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {
    effectY = numberY + 50f
  }

  override fun update() {
    if(counter == 0) {
      // If either check fails, no damage, heal, effect or sound happens.
      val any_action_checked = checkCounterForAnyAction(target)
      val attack_checked = checkCounterForAttack(target)
      if (any_action_checked && attack_checked) {
        // The value calcDamage returns is reused as the heal amount, e.g. 40 damage heals the
        // executor 40, shown 200 below it.
        val damage = calcDamage(numberX, numberY, target, 1.25f)
        fixedHeal(executor.x, executor.y - 200f, executor, damage)

        // The hit effect sits 50 above numberY, as set in setEffectPosition.
        EffectManager.createEffect(EF_attack_effect(numberX, effectY, 1.0f), EffectManager.EffectLayer.TOP)
        ResourceManager.playSE("SCRABBLE")
      }
    }

    if (counter < 30) counter++ else commonTearDown()
  }
}
