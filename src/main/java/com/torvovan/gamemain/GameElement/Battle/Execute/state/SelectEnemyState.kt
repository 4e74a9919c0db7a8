/*
 * Waits for the player to tap a living enemy as the target of savedAction. The first call builds
 * the overlay: a black cover, a prompt window, and weak/resist marks over each living enemy. Each
 * of these is given a predicate that becomes true once phase.state is an ActionState. Later calls
 * hit-test each fresh touch against the enemies, but only when no config window is open. A hit
 * replaces phase.state with an ActionState that carries savedCounter, savedAction and the chosen
 * enemy.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_battle_message_window
import com.torvovan.gamemain.Effect.Battle.System.EF_weak_resist_mark
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx

/**
 * savedCounter is never read here except to hand it to the ActionState that follows.
 */
class SelectEnemyState(private val savedCounter : Int,
                       val savedAction : ActionBase) : ExecuteStateBase() {

    override fun process(phase: ExecutePhase) {
        // counter acts as a one-shot flag: it moves off 0 after setup, so these effects are
        // created only once.
        if (counter == 0) {
            EffectManager.createEffect(EF_cover_color("BLACK", {false}, {phase.state is ActionState}), EffectManager.EffectLayer.BOTTOM)
            EffectManager.createEffect(EF_battle_message_window(phase.parent,
                "対象の相手をタップしてください", false, {phase.state is ActionState}), EffectManager.EffectLayer.TOP)

            for (elem in phase.parent.enemies) { //相性の表示を行う
                // Dead enemies get no mark, which matches selectEnemy, where they can't be picked
                // either.
                if (elem.HP > 0) {
                    val judge_result = savedAction.executor.judgeAttributeSuit(
                        elem
                    )
                    // Only WEAK and RESIST produce a mark; the boolean is true for WEAK and false
                    // for RESIST. The mark sits 5 units below the enemy's y.
                    if (judge_result == "WEAK" || judge_result == "RESIST") {
                        EffectManager.createEffect(
                            EF_weak_resist_mark(
                                elem.x,
                                elem.y - 5f,
                                (judge_result == "WEAK"),
                                { phase.state is ActionState }), EffectManager.EffectLayer.TOP)
                    }
                }
            }

            counter++
        }

        // Gdx's justTouched is true only when a touch has just begun, so holding a finger down
        // doesn't retrigger selection.
        if (Gdx.input.justTouched() && !phase.parent.parent.configWindowAppearFlag) selectEnemy(phase)
    }

    private fun selectEnemy(phase: ExecutePhase) {
        for ((i, elem) in  phase.parent.enemies.withIndex()) {
            // The hit box is a 512-by-512 square centred on the enemy. For an enemy at (400, 300),
            // touches with x in 144..656 and y in 44..556 count.
            val left = elem.x - 256f
            val right = elem.x + 256f
            val top = elem.y + 256f
            val bottom = elem.y - 256f

            if (elem.HP > 0 && DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                ResourceManager.playSE("DECIDE")

                // The first living enemy in list order whose box contains the touch wins.
                // savedCounter is passed on so ActionState can resume from it.
                phase.state = ActionState(savedCounter, false).also {
                    it.setSavedAction(savedAction, phase.parent.enemies[i])
                }
                break
            }
        }
    }
}
