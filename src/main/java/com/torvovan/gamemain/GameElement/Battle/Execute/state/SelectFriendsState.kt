/*
 * Lets the player tap a party member as the target of savedAction, in the same way
 * SelectEnemyState handles enemies but without affinity marks. The first call creates the cover
 * and the prompt. After that, each fresh touch is checked against fixed screen slots indexed by
 * friendsArray position, unless a config window is open. A slot is accepted only when the friend's
 * alive or dead status fits needDeadTargetFlag; otherwise the state stays put and waits for
 * another tap.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_battle_message_window
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx

class SelectFriendsState(val savedCounter: Int,
                         val savedAction: ActionBase) : ExecuteStateBase() {

    override fun process(phase: ExecutePhase) {
        if (counter == 0) {
            EffectManager.createEffect(EF_cover_color("BLACK", {false}, {phase.state is ActionState}), EffectManager.EffectLayer.BOTTOM)
            EffectManager.createEffect(EF_battle_message_window(phase.parent,
                "対象のフレンズをタップしてください", false, {phase.state is ActionState}), EffectManager.EffectLayer.TOP)

            counter++
        }

        if (Gdx.input.justTouched() && !phase.parent.parent.configWindowAppearFlag) selectFriends(phase)
    }

    private fun selectFriends(phase: ExecutePhase) {
        for ((i, elem) in phase.parent.party.friendsArray.withIndex()) {
            // Empty slots are skipped, but i still advances, so each slot's screen position stays
            // tied to its array index.
            if (elem.characterName == "") continue

            // Slots run left to right, each 15% of display width wide, with a gap of 72 after a
            // start at 48. With width 1000, slot 0 spans 48..198 and slot 1 spans 270..420. Every
            // slot spans from -25 up to -25 plus 45% of the display height.
            val left = 48f + (DisplayManager.width * 0.15f + 72f) * i
            val right = left + DisplayManager.width * 0.15f
            val bottom = -25f
            val top = -25f + DisplayManager.height * 0.45f

            if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) { //タッチ判定を内部で行う
                // A touch on a friend who doesn't fit the action ends the scan without a sound or
                // a state change. For example, a living friend is rejected when needDeadTargetFlag
                // is set.
                if ((savedAction.needDeadTargetFlag && elem.HP > 0) || //生死が行動の対象条件に合わなければ戻す
                    (!savedAction.needDeadTargetFlag && elem.HP == 0)) {
                    break
                }

                ResourceManager.playSE("DECIDE")

                phase.state = ActionState(savedCounter, false).also {
                    it.setSavedAction(savedAction, phase.parent.party.friendsArray[i])
                }
                break
            }
        }
    }
}
