/*
 * Plays story stage 3 with the first three stages cleared and a party of four. It departs and
 * skips the opening talk, then waits for the EF_fadeout_cell effect before the battle starts.
 * After the win, all four clear flags must be saved, and closing the result window must lead to a
 * talk screen and then to mode select.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Battle.System.EF_fadeout_cell
import com.torvovan.gamemain.Effect.Battle.System.EF_result_window
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class EndingTalkTest {
    @Test
    fun lastStageWonPlaysTheEndingTalk() = GameDriver.run(
        storyGame("STORY_CLEAR_FLAGS" to "1110", "RELEASED_CHARACTER" to "serval,araisan,fennek,lycaon", "FIRST_PARTY" to "serval,araisan,fennek,lycaon,")
    ) { d ->
        toParty(d, 3)
        depart(d)
        skipTalk(d)
        until("shatter") { effect<EF_fadeout_cell>() != null }
        // The effect is kept so its fields can still be read after it has left the effect list.
        val shatter = effect<EF_fadeout_cell>()!!
        until("battle") { d.game.screen is BattleScreen }
        // The shatter's screen capture is released with it.
        until("shatter ends") { shatter !in GameDriver.effects() }
        // A libGDX Texture reports a handle of 0 once it has been disposed.
        assertEquals(0, field<Texture>(shatter, "screenShot").textureObjectHandle)
        placeCommandsUntil(d) { effect<EF_result_window>() != null }
        until("result window") { effect<EF_result_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        assertEquals("1111", GameDriver.prefs().getProperty("STORY_CLEAR_FLAGS"))
        tap(d, field<Sprite>(effect<EF_result_window>()!!, "closeButton"))
        // The talk appears only because this is the last of the four stages and it was won.
        until("ending talk") { d.game.screen is TalkScreen }
        skipTalk(d)
        until("mode select") { d.game.screen is ModeSelectScreen }
    }
}
