/*
 * Sacrifices the executor to strike one target. At counters 0 and 45 it spawns rings of three
 * tinted effects. At 105 it deals the executor's current HP as fixed damage, drains the executor
 * and records an enemy deletion on both phase levels. It tears down at 180, and the tint is fixed
 * in the constructor from the executor's name.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Battle.Attack.EF_fusion
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3

class Action_Fusion(
  parent: ExecutePhase,
  command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {

  private var effectX = 0f
  private var effectY = 0f
  private val color: Vector3

  override fun setSkillName() {
    skillName = "融合"
  }

  init {
    // Unmatched names fall back to white.
    color = if (executor.characterName == "ミニブルー") {
      Vector3(0f, 0f, 1f)
    } else if (executor.characterName == "ミニレッド") {
      Vector3(1f, 0f, 0f)
    } else if (executor.characterName == "ミニグリーン") {
      Vector3(0f, 1f, 0f)
    } else {
      Vector3(1f, 1f, 1f)
    }
    multiTargetFlag = false
    consumePoint = 0
    commonSetUp()
    setEffectPosition()
  }

  override fun setEffectPosition() {
    effectX = numberX
    effectY = numberY + 50f
  }

  override fun update() {
    /*** Actionに応じた処理 ここから ***/
    if (counter == 0 || counter == 45) {
      // Three effects start 120 degrees apart from a random angle, e.g. 200, 320, 440; the fourth
      // argument is 2 on the first burst and -2 on the second.
      var init_angle = MathUtils.random(0f, 360f)
      repeat(3) {
        EffectManager.createEffect(
          EF_fusion(effectX, effectY, init_angle, if(counter == 0) 2f else -2f, 300f, color),
          EffectManager.EffectLayer.TOP
        )
        init_angle += 120
      }

    } else if (counter == 105) {
      val any_action_checked = checkCounterForAnyAction(target)
      val attack_checked = checkCounterForAttack(target)
      if (any_action_checked && attack_checked) {

        // Called before damageToHP, so it receives the executor's HP as it stood then, e.g. HP 37
        // deals 37.
        fixedDamage(numberX, numberY, target, executor.HP)
        executor.damageToHP(executor.HP)
        parent.parent.deletedEnemyCount++
        parent.enemyDeleteFlag = true
      }
    }
    if(counter == 60 || counter == 105) ResourceManager.playSE("STATUS_DOWN")
    /*** Actionに応じた処理 ここまで ***/

    if (counter < 180) counter++ else commonTearDown()
  }
}
