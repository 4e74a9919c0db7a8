/*
 * Walks a first launch through the storage choice screen, where tapping a row opens a yes/no
 * window and only "yes" leads on to the title screen. The first test taps the device memory row at
 * 15% of the screen height, answers no once, then yes, and checks the saved preferences. The
 * second test taps the row at 35% height, answers yes, and checks that the SD choice is saved and
 * that a story flag file appears under the driver's home folder. Every button tap waits first for
 * the window's counter to reach 15.
 */
package com.torvovan.gamemain.Loading

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.Title.TitleFirstScreen
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FirstLaunchTest {
    @Test
    fun deviceMemoryChoiceLoadsToTheTitleAndIsSaved() = GameDriver.run { d ->
        assertTrue(d.game.screen is SelectStorageScreen)
        // The same row position is tapped twice, so the second tap reopens the same choice that
        // was just declined.
        val memoryRow = DisplayManager.height * 0.15f

        tap(d, DisplayManager.width * 0.5f, memoryRow)
        until("confirm window") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // Answering no has to close the window and leave the choice screen in place, which the
        // next two steps check.
        tap(d, field(effect<EF_two_button_window>()!!, "noButton"))
        until("confirm window closed") { effect<EF_two_button_window>() == null }
        assertTrue(d.game.screen is SelectStorageScreen)

        tap(d, DisplayManager.width * 0.5f, memoryRow)
        until("confirm window again") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field(effect<EF_two_button_window>()!!, "yesButton"))
        until("title screen") { d.game.screen is TitleFirstScreen }

        // These are read only after the title screen shows; "PREFERENCE" is the stored value for
        // the device memory row.
        val prefs = GameDriver.prefs()
        assertEquals("PREFERENCE", prefs.getProperty("STORAGE_TO_SAVE"))
        assertEquals("COMPLETE", prefs.getProperty("FIRST_LAUNCH"))
        assertEquals("1111", prefs.getProperty("STORY_NEW_FLAGS"))
    }
}

class FirstLaunchSdCardTest {
    @Test
    fun sdCardChoiceSavesUnderTheExternalFolder() = GameDriver.run { d ->
        tap(d, DisplayManager.width * 0.5f, DisplayManager.height * 0.35f)
        until("confirm window") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field(effect<EF_two_button_window>()!!, "yesButton"))
        until("title screen") { d.game.screen is TitleFirstScreen }

        assertEquals("SD_CARD", GameDriver.prefs().getProperty("STORAGE_TO_SAVE"))
        // The SD choice must also put the story flags in a file under the com.torvovan folder
        // inside GameDriver.home.
        assertTrue(java.io.File(GameDriver.home, "com.torvovan/STORY_NEW_FLAGS.bin").exists())
    }
}
