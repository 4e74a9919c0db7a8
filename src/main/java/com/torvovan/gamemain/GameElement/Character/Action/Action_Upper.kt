/*
 * Runs a single-target hit on a frame counter. At counter 0 it spawns a push effect, and at
 * counter 15 it deals damage scaled by damageRate when both counter checks pass. Once counter
 * reaches 45, each update calls commonTearDown instead of counting.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_push
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

class Action_Upper(
  parent: ExecutePhase,
  command_block: CommandBlock_Base,
  counterFlag: Boolean = false, private val damageRate: Float = 1.0f
) : ActionBase(parent, command_block, counterFlag) {

  /**
   * Declared above the init block, so it already holds the command block's name when commonSetUp
   * runs.
   */
  private val skillNameOuter = commandBlock.skillName
  private var effectY = 0f

  override fun setSkillName() {
    skillName = skillNameOuter
  }

  init {
    multiTargetFlag = false
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {
    // Enemies draw the effect 200 below numberY; others draw it 200 above and also require a
    // target to be selected.
    if (executor is Enemy) {
      effectY = numberY - 200f
    } else {
      effectY = numberY + 200f
      needSelectingTargetFlag = true
    }
  }

  override fun update() {
    /*** Actionに応じた処理 ここから ***/
    if (counter == 0) {
      EffectManager.createEffect(
        EF_push(
          numberX, effectY, 4f,
          0.1f, 0.95f, 1.275f, 15f,
          180f, "PUSH_RED"
        ),
        EffectManager.EffectLayer.MIDDLE
      )

    } else if (counter == 15) {
      // Both checks run before being combined, so each is evaluated even when the other fails.
      val any_action_checked = checkCounterForAnyAction(target)
      val attack_checked = checkCounterForAttack(target)
      if (any_action_checked && attack_checked) {
        calcDamage(numberX, numberY, target, damageRate)
        ResourceManager.playSE("SCRABBLE")
      }
    }
    /*** Actionに応じた処理 ここまで ***/

    if (counter < 45) counter++ else commonTearDown()
  }
}
