/*
 * Plays the victory sequence in the execute phase, driven by a frame counter that rises by one on
 * each process call. At count 60 it stops the current BGM, starts the fanfare, and adds a black
 * cover and the WIN bar on the middle effect layer. At count 300 it starts the result BGM and
 * opens the result window with the battle's sand star count.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.Effect.Battle.System.EF_result_window
import com.torvovan.gamemain.Effect.Battle.System.EF_win_lose_bar
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.ResourceManager

class VictoryState : ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        // 勝利BGMを鳴らす
        if (counter == 60) {
            // Stops the track named in nowPlayingBGM, but at this step nowPlayingBGM is not set to
            // the fanfare.
            ResourceManager.stopBGM(phase.parent.parent.nowPlayingBGM)
            ResourceManager.playBGM("FANFARE")

            // 背景色→黒
            EffectManager.createEffect(EF_cover_color("BLACK", { false }, { false }), EffectManager.EffectLayer.MIDDLE)
            // WIN表示
            EffectManager.createEffect(EF_win_lose_bar(true), EffectManager.EffectLayer.MIDDLE)
        } else if (counter == 5 * 60) {
            // リザルト用のＢＧＭを再生開始
            ResourceManager.playBGM("RESULT")
            // Stored so that later code reading nowPlayingBGM stops the result track.
            phase.parent.parent.nowPlayingBGM = "RESULT"

            // リザルト画面を表示
            EffectManager.createEffect(EF_result_window(phase.parent, phase.parent.sandStarCount), EffectManager.EffectLayer.MIDDLE)
        }

        // The counter goes up after the checks, so each threshold fires on exactly one call.
        counter++
    }
}
