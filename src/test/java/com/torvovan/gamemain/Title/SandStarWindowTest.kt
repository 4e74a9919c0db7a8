/*
 * Opens the sand-star window for a save with two stars and checks the drawn text, then empties the
 * save and checks the message shown when there is none. lastText reads back only the last text
 * each font laid out in the frame, so the asserts depend on which font draws which line and on the
 * order of drawing. openWindow waits one frame after the open counter before any text is read.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_button
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_window
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.day
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The text a font drew last this frame. */
fun lastText(font: String): String = FontManager.getFontImpl(font).let { f: BitmapFont ->
    f.cache.layouts.joinToString("") { l -> l.runs.joinToString("") { r -> r.glyphs.joinToString("") { "${it.id.toChar()}" } } }
}

class SandStarWindowTest {
    private suspend fun SequenceScope<Unit>.openWindow(d: GameDriver) {
        tap(d, field<Sprite>(effect<EF_sandstar_confirm_button>()!!, "img"))
        until("sand-star window") { effect<EF_sandstar_confirm_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        frames(1)
    }

    @Test
    fun listsEachStarWithDaysLeftOrSaysThereIsNone() = GameDriver.run(GameDriver.savedGame(
        "SAND_STAR_RF" to "1:${day(2)},1:${day(12)},"
    )) { d ->
        until("star button") { effect<EF_sandstar_confirm_button>()?.let { field<Int>(it, "counter") > 15 } == true }
        openWindow(d)
        // The star from day(2) shows 12 and the one from day(12) shows 2, so the two counts sum to
        // 14.
        assertEquals("あと12日！", lastText("NORMAL32Y2"))
        assertEquals("あと02日！", lastText("NORMAL32R2"))
        // The last line drawn in NORMAL32W2 is the one for the day(12) star, so it is drawn after
        // the other star's line.
        assertEquals("入手日：${day(12)}　個数：1", lastText("NORMAL32W2"))
        tap(d, field<Sprite>(effect<EF_sandstar_confirm_window>()!!, "closeButton"))
        until("closed") { effect<EF_sandstar_confirm_window>() == null && !d.game.configWindowAppearFlag }

        // Emptying SAND_STAR_RF through SaveDataManager while the title runs makes the next open
        // show the message for no stars.
        SaveDataManager.saveData("SAND_STAR_RF", "")
        openWindow(d)
        assertEquals("サンドスターがありません！", lastText("NORMAL32W2"))
    }
}
