/*
 * Plays the defeat sequence on a timeline driven by counter. When counter is 60 it swaps the music
 * and puts the defeat overlay on the top layer. At 300 it raises the config-window flag and opens
 * a two-button retry prompt. Each button's callback sets flags on phase.parent and clears the
 * config-window flag. Counting then stops, so neither step runs again.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_win_lose_bar
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.ResourceManager

class LoseState : ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        when (counter) {
            60 -> { //敗北
                // The track named by nowPlayingBGM is stopped before LOSE starts, so the two
                // tracks don't overlap.
                ResourceManager.stopBGM(phase.parent.parent.nowPlayingBGM)
                ResourceManager.playBGM("LOSE")

                EffectManager.createEffect(EF_cover_color("BLACK", {false}, {false}), EffectManager.EffectLayer.TOP)
                EffectManager.createEffect(EF_win_lose_bar(false), EffectManager.EffectLayer.TOP)
            }
            300 -> { //やり直し確認
                // Set before the window exists, so handlers that check configWindowAppearFlag,
                // such as the target-selection states, ignore taps while the prompt is up.
                phase.parent.parent.configWindowAppearFlag = true

                EffectManager.createEffect(
                    EF_two_button_window(phase.parent, "たたかいをやり直しますか？", DisplayManager.width * 0.35f, DisplayManager.height * 0.2f,
                        {
                            // Only the first callback sets returnBattleFlag; both set returnFlag,
                            // so returnBattleFlag alone tells the two choices apart.
                            phase.parent.returnBattleFlag = true
                            phase.parent.returnFlag = true
                            phase.parent.parent.configWindowAppearFlag = false
                        },
                        {
                            phase.parent.returnFlag = true
                            phase.parent.parent.configWindowAppearFlag = false
                        }), EffectManager.EffectLayer.TOP)
            }
        }

        // Counting stops at 301, so the 60 and 300 branches each fire once and the counter can't
        // grow without bound.
        if (counter <= 300) counter++
    }
}
