/*
 * Heals the executor and scatters light particles around it on the first tick, then waits until
 * counter 30 to tear down. It acts on its own side, since enemyTargetFlag is false.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Cell

import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class Action_Cell_Sunlight(
  parent: ExecutePhase, command_block: CommandBlock_Base,
  counterFlag: Boolean = false
) : ActionBase(parent, command_block, counterFlag) {

  private var effectX = 0f
  private var effectY = 0f

  override fun setSkillName() {
    skillName = "光合成"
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
    if (counter == 0) {
      calcHeal(executor.x, executor.y - 200f, executor, 1.0f)
      // Each of the 25 iterations spawns two particles at independent random points within 100 of
      // the executor, 50 in total; the two calls differ only in one argument.
      repeat(25) {
        EffectManager.createEffect(
          EF_effect_light(
            MathUtils.random(effectX - 100f, effectX + 100f),
            MathUtils.random(effectY - 100f, effectY + 100f),
            10f, 20f, 1, 20, 0f, 1f, 0f
          ), EffectManager.EffectLayer.TOP)
        EffectManager.createEffect(
          EF_effect_light(
            MathUtils.random(effectX - 100f, effectX + 100f),
            MathUtils.random(effectY - 100f, effectY + 100f),
            10f, 20f, 1, 20, 1f, 1f, 0f
          ), EffectManager.EffectLayer.TOP)
      }

      ResourceManager.playSE("HEAL")
    }
    // After counter reaches 30, every update calls commonTearDown instead of counting further.
    if(counter < 30) counter++ else commonTearDown()
  }

}
