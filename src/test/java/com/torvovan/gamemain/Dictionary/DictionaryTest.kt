package com.torvovan.gamemain.Dictionary

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.AdStandIn
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Title.Dictionary.*
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.Title.DictionaryScreen
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.loggedInToday
import com.torvovan.gamemain.openMode
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DictionaryTest {
    // Every page whose condition holds with all story stages and kotsume's scout cleared, except KABAN4.
    private val obtained = ("SERVAL SERVAL2 SERVAL3 ARAISAN ARAISAN2 FENNEK FENNEK2 LYCAON LYCAON2 KOTSUME " +
        "MINIRED MINIBLUE MINIGREEN IKAFUWA MIDORI KABAN MIRAI BOSS HACHIDORI KABAN2 GINFOX MIMI KONOHA KABAN3 GINFOX2")
        .split(" ").map { "${it}_d" to "1" }.toTypedArray()

    private fun frame(key: String) = effects().filterIsInstance<EF_dictionary_frame>().firstOrNull { field<String>(it, "textureKey") == key }
    private fun shown() = effects().filterIsInstance<EF_dictionary_frame>().map { field<String>(it, "textureKey") }
    private fun img(owner: Any) = field<Sprite>(owner, "img")

    @Test
    fun framesScrollOpenAndThePageButtonGrantsTheLastPage() = GameDriver.run(
        loggedInToday("STORY_CLEAR_FLAGS" to "1111", "kotsume_scout_clear" to "1000", *obtained)
    ) { d ->
        openMode(d, "DICTIONARY_BUTTON")
        until("dictionary") { d.game.screen is DictionaryScreen }
        val screen = d.game.screen as DictionaryScreen
        // Koara and koarikui are never shown by the story and not scouted; kotsume is, and takes the 5th place of the first row.
        until("friends frames") { shown().size == 5 && field<Int>(frame("KOTSUME")!!, "counter") == 15 }
        assertEquals(listOf("SERVAL", "ARAISAN", "FENNEK", "LYCAON", "KOTSUME"), shown())
        assertEquals(img(frame("SERVAL")!!).y, img(frame("KOTSUME")!!).y)

        // The introduce window shows serval's three obtained faces; ▶ turns to the next.
        tap(d, img(frame("SERVAL")!!))
        until("introduce window") { effect<EF_introduce_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        val intro = effect<EF_introduce_window>()!!
        assertEquals(3, field<com.badlogic.gdx.utils.Array<Int>>(intro, "faceIndexArray").size)
        tap(d, field<Sprite>(intro, "triIconRight"))
        assertEquals(1, field<Int>(intro, "nowFaceIndex"))
        assertTrue(field<com.badlogic.gdx.utils.Array<String>>(intro, "explainArray")[0].isNotEmpty())
        tap(d, field<Sprite>(intro, "closeButton"))
        until("introduce window closed") { effect<EF_introduce_window>() == null }

        val others = effects().filterIsInstance<EF_dictionary_button>().first { it.category == DictionaryScreen.Category.OTHERS }
        val othersBox = img(others).boundingRectangle
        d.input.down(othersBox.x + othersBox.width * 0.5f, othersBox.y + othersBox.height * 0.5f)
        frames(1)
        // The friends frames leave in the frame the category changes, so none is drawn over the others.
        assertEquals(DictionaryScreen.Category.OTHERS, screen.nowCategory)
        assertTrue(effects().filterIsInstance<EF_dictionary_frame>().none { field<DictionaryScreen.Category>(it, "category") != screen.nowCategory })
        d.input.up(); frames(1)
        until("others frames") { shown().size == 11 && field<Int>(frame("KABAN4")!!, "counter") == 15 }
        assertTrue(field<Boolean>(frame("KABAN4")!!, "questionFlag"))

        // The page button asks for an ad, then grants the only page left.
        val pageButton = effect<EF_page_get_button>()!!
        tap(d, img(pageButton))
        assertEquals(1, (d.game.adShowable as AdStandIn).requests)
        assertEquals("1", GameDriver.prefs().getProperty("KABAN4_d"))
        until("page window") { effect<EF_page_get_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        tap(d, field<Sprite>(effect<EF_page_get_window>()!!, "closeButton"))
        until("frames rebuilt") { frame("KABAN4")?.let { !field<Boolean>(it, "questionFlag") && field<Int>(it, "counter") == 15 } == true }

        // The 11th frame sits on the third row, below the tap band, until the page is dragged up.
        assertTrue(img(frame("KABAN4")!!).y + 183f < 450f)
        d.input.down(960f, 400f)
        for (y in 450..800 step 50) { frames(1); d.input.worldY = y.toFloat() }
        frames(2); d.input.up(); frames(2)
        tap(d, img(frame("KABAN4")!!))
        until("kaban4 introduced") { effect<EF_introduce_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        assertEquals("KABAN4", field(effect<EF_introduce_window>()!!, "textureKey"))
        tap(d, field<Sprite>(effect<EF_introduce_window>()!!, "closeButton"))
        until("introduce window closed") { effect<EF_introduce_window>() == null }

        // Nothing is left to grant: the button says so.
        tap(d, img(pageButton))
        assertEquals(2, (d.game.adShowable as AdStandIn).requests)
        until("nothing-left message") { effect<EF_one_button_window>() != null }
    }
}
