/*
 * Wins story stage 0 with serval alone, using placeCommandsUntil's default command choice until
 * the result window appears. Once that window has counted to 15, the preferences must already hold
 * the first clear flag, four released characters and a count of 2 on the first SAND_STAR_RF entry.
 * Closing the window returns to mode select.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Battle.System.EF_result_window
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BattleWinTest {
    @Test
    fun wonStageIsSavedAndReleasesItsFriend() = GameDriver.run(storyGame("FIRST_PARTY" to "serval,,,,")) { d ->
        toBattle(d, 0)
        placeCommandsUntil(d) { effect<EF_result_window>() != null }
        until("result window") { effect<EF_result_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // The preferences are read before the close button is tapped, so these values must already
        // be saved while the result window is showing.
        val prefs = GameDriver.prefs()
        assertEquals("1000", prefs.getProperty("STORY_CLEAR_FLAGS"))
        assertEquals("serval,araisan,fennek,lycaon", prefs.getProperty("RELEASED_CHARACTER"))
        assertEquals("2", prefs.getProperty("SAND_STAR_RF").substringBefore(":"))
        tap(d, field<Sprite>(effect<EF_result_window>()!!, "closeButton"))
        until("mode select") { d.game.screen is ModeSelectScreen }
    }
}
