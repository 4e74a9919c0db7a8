/*
 * Hits every listed target after a long wind-up. At counter 0 it plays a sound and a ring effect
 * on the HIGH layer. At 150 it damages each living target at rate 0.5 and may confuse it, and at
 * 180 it tears down.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.Attack.EF_ring_distortion
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager

class Action_Euglena_Gaze(
  parent: ExecutePhase,
  command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {

  private var effectY = 0f

  override fun setSkillName() {
    skillName = "ユーグレナゲイズ"
  }

  init {
    multiTargetFlag = true
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {
    effectY = numberY + 50f
  }

  override fun update() {
    when (counter) {
      0 -> {
        ResourceManager.playSE("GAZE")
        EffectManager.createEffect(EF_ring_distortion(), EffectManager.EffectLayer.HIGH)
      }
      150 -> {
        val target_array = getCharacterBaseTargetArray()

        for (elem in target_array) {
          // Slots with an empty name or no HP are skipped, so vacant or defeated entries take
          // neither damage nor the status roll.
          if (elem.characterName != "" && elem.HP > 0) {
            val any_action_checked = checkCounterForAnyAction(elem)
            val attack_checked = checkCounterForAttack(elem)
            if (any_action_checked && attack_checked) {
              calcDamage(numberX, numberY, elem, 0.5f)
              // The status roll happens only for targets that passed both counter checks and were
              // damaged.
              elem.judgeBadStatusHit("CONFUSE", 0.25f, 1)
            }
          }
        }
      }
    }
    if (counter < 180) counter++ else commonTearDown()
  }
}
