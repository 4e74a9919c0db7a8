/*
 * Changes the volumes through the title config window, then moves the save data to external
 * storage, checking the saved preferences and files after each close. openConfig and closeConfig
 * wrap every visit. They wait for the window's open counter, and for the window to be gone with
 * the config flag cleared, so each step starts from a settled title. The count of eventRoot
 * children is taken before the first open and compared at the end, to catch actors left on the
 * stage.
 */
package com.torvovan.gamemain.Title

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.Common.config.EF_bgm_config_tri_icon
import com.torvovan.gamemain.Effect.Common.config.EF_config_icon
import com.torvovan.gamemain.Effect.Common.config.EF_se_config_pinch
import com.torvovan.gamemain.Effect.Common.config.EF_title_config_window
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File

class ConfigWindowTest {
    private suspend fun SequenceScope<Unit>.openConfig(d: GameDriver) {
        tap(d, field<Sprite>(effect<EF_config_icon>()!!, "img"))
        until("config window") { effect<EF_title_config_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // Two frames pass after the counter reaches 15 before the helper returns and the test taps
        // inside the window.
        frames(2)
    }

    private suspend fun SequenceScope<Unit>.closeConfig(d: GameDriver) {
        tap(d, field<Sprite>(effect<EF_title_config_window>()!!, "closeButton"))
        // Both conditions are needed: the effect can be gone while the config flag is still set.
        until("config closed") { effect<EF_title_config_window>() == null && !d.game.configWindowAppearFlag }
    }

    @Test
    fun volumesByArrowAndDragThenSaveDataMovesToExternalStorage() = GameDriver.run(GameDriver.savedGame(
        "BGM_VOLUME" to "70", "SE_VOLUME" to "30", "SERVAL3_d" to "1"
    )) { d ->
        until("config icon") { effect<EF_config_icon>()?.let { field<Int>(it, "counter") > 15 } == true }
        val actors = DisplayManager.eventRoot.children.size
        openConfig(d)
        frames(10)
        closeConfig(d)
        // Opening and closing with no change writes back the starting values, 70 and 30.
        assertEquals("70", GameDriver.prefs().getProperty("BGM_VOLUME"))
        assertEquals("30", GameDriver.prefs().getProperty("SE_VOLUME"))

        openConfig(d)
        // The arrow turned 180 degrees raises the BGM volume; one tap takes it from 70 to the 80
        // checked below.
        tap(d, field<Sprite>(effects().filterIsInstance<EF_bgm_config_tri_icon>().first { it.angle == 180f }, "img"))
        val pinch = field<Image>(effect<EF_se_config_pinch>()!!, "pinch")
        d.input.down(pinch.x + pinch.width / 2, pinch.y + pinch.height / 2)
        // Nine steps of 150 drag the SE pinch 1350 to the left, far enough that SE ends at 0 from
        // 30.
        for (x in 0..8) { frames(1); d.input.worldX -= 150f }
        d.input.up()
        frames(2)
        // ResourceManager holds the new values while the window is still open; the preferences
        // show them only after it closes.
        assertEquals(80, ResourceManager.bgmVolume)
        assertEquals(0, ResourceManager.seVolume)
        closeConfig(d)
        assertEquals("80", GameDriver.prefs().getProperty("BGM_VOLUME"))
        assertEquals("0", GameDriver.prefs().getProperty("SE_VOLUME"))

        // The save-data button: every key moves to external storage, dictionary faces included.
        openConfig(d)
        tap(d, field<Sprite>(effect<EF_title_config_window>()!!, "saveDataButton"))
        until("confirm") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field<Sprite>(effect<EF_two_button_window>()!!, "yesButton"))
        // Wait for the confirm to leave before tapping the notice.
        until("notice") { effect<EF_two_button_window>() == null && effect<EF_one_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field<Sprite>(effect<EF_one_button_window>()!!, "button"))
        closeConfig(d)
        assertEquals("SD_CARD", GameDriver.prefs().getProperty("STORAGE_TO_SAVE"))
        val saved = File(GameDriver.home, "com.torvovan")
        // Each key is written to a file named after it. A number is stored in the first byte, so
        // 80 reads back as byte 80, while the help history is read back as text.
        assertEquals(1, File(saved, "SERVAL3_d.bin").readBytes()[0].toInt())
        assertEquals(80, File(saved, "BGM_VOLUME.bin").readBytes()[0].toInt())
        assertEquals("11111111", File(saved, "HELP_HISTORY_TITLE.bin").readText())
        // Each closed window took its pinches off the stage.
        assertEquals(actors, DisplayManager.eventRoot.children.size)
    }
}
