/*
 * Walks a first and a second visit to the mode select, checking what the save holds after each.
 * The first visit runs in this order: login calendar, scout announcement, then two guides shown at
 * once. The mode buttons are tapped only after all of that. tapMode picks the last button in the
 * effect list with the given texture key. The second visit, after returning from scout, opens
 * nothing, and the dictionary button leads to its screen and guide.
 */
package com.torvovan.gamemain.Title

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_fukidashi
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_login_window
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_mode_button
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.day
import com.torvovan.gamemain.pressStart
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Taps the live mode button of [key] in the mode select. */
suspend fun SequenceScope<Unit>.tapMode(d: GameDriver, key: String) =
    tap(d, field<Sprite>(effects().filterIsInstance<EF_mode_button>().last { it.textureKey == key }, "img"))

class TitleAndModeSelectTest {
    @Test
    fun startLoginCalendarAnnouncementGuidesThenScoutAndDictionary() = GameDriver.run(GameDriver.savedGame(
        "STORY_CLEAR_FLAGS" to "1111", "HELP_HISTORY_TITLE" to "01110011",
        "SAND_STAR_RF" to "1:${day(20)},1:${day(3)},"
    )) { d ->
        pressStart(d)
        until("mode select") { d.game.screen is ModeSelectScreen }

        // Login calendar: the 20-day-old star pruned, one star for each of the 13 other days.
        until("login window") { effect<EF_login_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // 13 downTo 0 without 3 gives 13 days; the day(3) entry already in the save stays first
        // and is not granted again.
        val granted = (13 downTo 0).filter { it != 3 }.joinToString("") { "1:${day(it)}," }
        assertEquals("1:${day(3)},$granted", GameDriver.prefs().getProperty("SAND_STAR_RF"))
        tap(d, field<Sprite>(effect<EF_login_window>()!!, "closeButton"))

        until("scout announcement") { effect<EF_one_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // The announcement writes 3 to SCOUT_ANNOUNCE, and the second visit then shows no
        // announcement.
        assertEquals("3", GameDriver.prefs().getProperty("SCOUT_ANNOUNCE"))
        tap(d, field<Sprite>(effect<EF_one_button_window>()!!, "button"))

        // The step machine goes on to both first-time guides; one tap on the bubbles ends them.
        until("guides") { effect<EF_guide_fukidashi>()?.let { field<Int>(it, "counter") == 15 } == true }
        // Both guides run at the same time, so the single tap below ends the two of them.
        assertEquals(2, effects().filterIsInstance<EF_guide_lacky>().size)
        tap(d, field<Sprite>(effect<EF_guide_fukidashi>()!!, "img"))
        until("guides closed") { effect<EF_guide_lacky>() == null && !d.game.configWindowAppearFlag }
        // 01110011 had digits 0, 4 and 5 unset; the two guides set digits 0 and 4, leaving only
        // digit 5.
        assertEquals("11111011", GameDriver.prefs().getProperty("HELP_HISTORY_TITLE"))

        // The 20-frame wait here and the 40-frame wait later come before tapMode taps a mode
        // button.
        frames(20)
        tapMode(d, "SCOUT_BUTTON")
        until("group select") { d.game.screen is GroupSelectScreen }
        until("return icon") { effect<EF_return_icon>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field<Sprite>(effect<EF_return_icon>()!!, "img"))

        // A second visit: today is recorded, nothing announced, no guide, so the modes answer.
        until("mode select again") { d.game.screen is ModeSelectScreen }
        frames(40)
        assertNull(effect<EF_login_window>())
        assertNull(effect<EF_one_button_window>())
        tapMode(d, "DICTIONARY_BUTTON")
        until("dictionary") { d.game.screen is DictionaryScreen }
        until("dictionary guide") { effect<EF_guide_lacky>() != null }
        // The dictionary guide sets digit 5, the last 0.
        assertEquals("11111111", GameDriver.prefs().getProperty("HELP_HISTORY_TITLE"))
    }
}
