/*
 * Deals one target damage based on the HP gap between the two cells. Every other tick from 0 to 60
 * it puffs smoke near the target. At 60 it applies the damage if both counter checks pass and
 * plays a curse sound either way, and it tears down at 120.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.Attack.EF_smoke
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import kotlin.math.abs

class Action_Revenge_Sympathizer(
  parent: ExecutePhase, command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {

  override fun setSkillName() {
    skillName = "報復のシンパサイザー"
  }

  init {
    multiTargetFlag = false
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {

  }

  override fun update() {
    /*** Actionに応じた処理 ここから ***/

    if(counter >= 0 && counter <= 60 && counter%2 == 0) {
      val x = numberX + MathUtils.random(-120f, 120f)
      val y = numberY + MathUtils.random(-120f, 120f)
      EffectManager.createEffect(EF_smoke(x, y, 3f,
          1f, 0f, 0f, 30, 60,
          Vector3(0.75f, 0.75f, 0.75f), false, true),
        EffectManager.EffectLayer.MIDDLE)
    }
    if(counter == 60) {
      val any_action_checked = checkCounterForAnyAction(target)
      val attack_checked = checkCounterForAttack(target)
      if (any_action_checked && attack_checked) {
        // The other of the two cells (ids 0 and 1) indexes parent.parent.enemies.
        val another_index = 1 - executor.id
        val another_hp = parent.parent.enemies[another_index].HP
        // Half the absolute HP difference, truncated by toInt: HP 81 against 30 gives 25.5, so 25
        // damage; equal HP gives 0.
        val damage = 0.5f * abs((executor.HP - another_hp))

        fixedDamage(numberX, numberY, target, damage.toInt())
      }

      ResourceManager.playSE("CURSE")
    }

    /*** Actionに応じた処理 ここまで ***/

    if (counter < 120) counter++ else commonTearDown()
  }

}
