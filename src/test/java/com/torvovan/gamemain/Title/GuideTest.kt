/*
 * Opens the title guide list from a save whose help history is 10100000 and replays one guide. It
 * then plays a test guide file directly to check where a repeated image is drawn. The list holds
 * only the guides whose history digit is 1, each with its index, title and button sprite. A replay
 * has ended once the lacky effect is gone and the child's guideFlag is false.
 */
package com.torvovan.gamemain.Title

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_fukidashi
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_window_child
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_window_parent
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GuideTest {
    @Test
    fun guideIconListsTheGuidesSeenAndReplaysOne() = GameDriver.run(GameDriver.savedGame(
        "HELP_HISTORY_TITLE" to "10100000"
    )) { d ->
        until("guide icon") { effect<EF_guide_icon>()?.let { field<Int>(it, "counter") > 15 } == true }
        tap(d, field<Sprite>(effect<EF_guide_icon>()!!, "img"))
        until("guide window") { effect<EF_guide_window_parent>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field<Sprite>(effect<EF_guide_window_parent>()!!, "titleButton"))
        until("guide list") { effect<EF_guide_window_child>()?.let { field<Int>(it, "counter") == 15 } == true }

        val list = field<com.badlogic.gdx.utils.Array<Pair<Int, Pair<String, Sprite>>>>(effect<EF_guide_window_child>()!!, "buttonArray")
        // Digits 0 and 2 of 10100000 are set, so exactly those two entries appear, in index order.
        assertEquals(listOf(0 to "モードせんたく", 2 to "あいてのじょうほう"), list.map { it.first to it.second.first })
        tap(d, list[1].second.second)
        until("guide replays") { effect<EF_guide_fukidashi>()?.let { field<Int>(it, "counter") == 15 } == true }
        // The entry with index 2 plays help3.csv, so the file number is the index plus one.
        assertEquals("texts/help/title/help3.csv", field<String>(effect<EF_guide_lacky>()!!, "filePath"))
        tap(d, field<Sprite>(effect<EF_guide_fukidashi>()!!, "img"))
        until("guide ends") { effect<EF_guide_lacky>() == null && !field<Boolean>(effect<EF_guide_window_child>()!!, "guideFlag") }

        // A page whose image is the one the page before showed, one line lower: it is drawn under
        // its own line. It is played the way the guide list plays one.
        val child = effect<EF_guide_window_child>()!!
        // Setting guideFlag before the effect is created, and clearing it in the callback, does
        // what the list does around a replay.
        child.guideFlag = true
        EffectManager.createEffect(EF_guide_lacky(d.game.screen as ScreenEx, 0.15f * DisplayManager.height, "texts/help/test/image_twice.csv") { child.guideFlag = false }, EffectManager.EffectLayer.TOP)
        until("image guide") { effect<EF_guide_fukidashi>()?.let { field<Int>(it, "counter") == 15 } == true }
        frames(1)
        val image = field<com.badlogic.gdx.utils.Array<Sprite>>(effect<EF_guide_fukidashi>()!!, "spriteList")[0]
        // The image sits one 46-high line below the text top at 0.8 of the screen height; after
        // the tap it sits 92 below, one line further down.
        assertEquals(DisplayManager.height * 0.8f - 46f - image.height, image.y)
        tap(d, field<Sprite>(effect<EF_guide_fukidashi>()!!, "img"))
        assertEquals(DisplayManager.height * 0.8f - 92f - image.height, image.y)
    }
}
