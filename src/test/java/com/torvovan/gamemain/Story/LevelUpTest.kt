/*
 * Tests the level-up window and the skill list that follows the level. LevelUpTest takes the story
 * save, adds a SAND_STAR_RF entry with a count of 1 at the front, and turns the existing "1:"
 * counts into "2:". It then opens serval's status window and the level-up window. It asks for
 * three more steps, which is refused, backs off to one step and confirms. The preferences must
 * show level 3, with the stars spent from the oldest entry first. The skill list must then hold
 * one skill with its explanation. LevelUpCapTest saves serval at level 20 with a cap of 20 and
 * checks that tapping where the execute button would be opens no window.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array as GdxArray
import com.torvovan.gamemain.Effect.Battle.System.EF_skill_explain_window
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_skill_list_window
import com.torvovan.gamemain.Effect.Common.EF_sw_skill_level
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.Title.SetParty.EF_level_up_window
import com.torvovan.gamemain.Effect.Title.SetParty.EF_party_frame
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LevelUpTest {
    @Test
    fun levelUpSpendsOldestStarsAndTheSkillListFollowsTheLevel() = GameDriver.run(storyGame(
        "STORY_CLEAR_FLAGS" to "1110", "FIRST_PARTY" to "serval,,,,"
    ).let { it + ("SAND_STAR_RF" to "1:2026/01/01," + it.getValue("SAND_STAR_RF").replace("1:", "2:")) }) { d ->
        toParty(d, 3)
        // Slot 0's Sprite is read once and tapped again later, which assumes the party frames stay
        // where they are.
        val slot = field<Sprite>(effects().filterIsInstance<EF_party_frame>().first { it.id == 0 }, "img")
        tap(d, slot)
        until("status window") { opened(effect<EF_sw_skill_level>()) }
        tap(d, field<Sprite>(effect<EF_sw_skill_level>()!!, "levelUpButton"))
        until("level-up window") { effect<EF_level_up_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        val window = effect<EF_level_up_window>()!!
        // Three steps to the right ask for more than the stars can pay for, so executing brings up
        // the one-button refusal.
        repeat(3) { tap(d, field<Sprite>(window, "triIconRight")) }
        tap(d, field<Sprite>(window, "executeLevelUpButton"))
        until("refusal") { effect<EF_one_button_window>() != null }
        assertEquals("サンドスターが足りません！", field<String>(effect<EF_one_button_window>()!!, "messageStr"))
        closeMessage(d)
        // Two frames pass after the refusal closes, before the level-up window takes taps again.
        frames(2)
        // Two steps back leave one step more than the saved level.
        repeat(2) { tap(d, field<Sprite>(window, "triIconLeft")) }
        tap(d, field<Sprite>(window, "executeLevelUpButton"))
        until("confirm") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        frames(1)
        tap(d, field<Sprite>(effect<EF_two_button_window>()!!, "yesButton"))
        // The preferences are read only after both windows are gone and the config window flag is
        // false.
        until("windows closed") { effect<EF_level_up_window>() == null && effect<EF_sw_skill_level>() == null && !d.game.configWindowAppearFlag }
        val prefs = GameDriver.prefs()
        assertEquals("3", prefs.getProperty("serval_l"))
        // Worked trace: the entries start as "1:" then "2:". The level-up takes 1 star from the
        // first entry, leaving 0, and 1 from the next, leaving 1, so the first 15 characters cover
        // the first entry and the second entry's new count.
        assertEquals("0:2026/01/01,1:", prefs.getProperty("SAND_STAR_RF").substring(0, 15))

        tap(d, slot)
        until("status window") { opened(effect<EF_sw_skill_level>()) }
        tap(d, field<Sprite>(effect<EF_sw_skill_level>()!!, "skillListButton"))
        until("skill list") { effect<EF_skill_list_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // Each row pairs nested string pairs with a Sprite; first.first is the skill name that is
        // compared next.
        val rows = field<GdxArray<Pair<Pair<String, Pair<String, String>>, Sprite>>>(effect<EF_skill_list_window>()!!, "buttonList")
        // At level 3 exactly one skill is listed.
        assertEquals(listOf("サーバルジャンプ"), rows.map { it.first.first })
        // Tapping a row's Sprite opens the explanation window for that skill.
        tap(d, rows[0].second)
        until("explanation") { effect<EF_skill_explain_window>() != null }
        assertEquals("とんでからおちてこうげき。", field<String>(effect<EF_skill_explain_window>()!!, "skillExplain"))
    }
}

class LevelUpCapTest {
    @Test
    fun atTheLevelCapTheHiddenLevelUpButtonTakesNoTap() = GameDriver.run(storyGame(
        "STORY_CLEAR_FLAGS" to "1110", "FIRST_PARTY" to "serval,,,,", "serval_l" to "20", "serval_lc" to "20"
    )) { d ->
        toParty(d, 3)
        tap(d, field<Sprite>(effects().filterIsInstance<EF_party_frame>().first { it.id == 0 }, "img"))
        until("status window") { opened(effect<EF_sw_skill_level>()) }
        tap(d, field<Sprite>(effect<EF_sw_skill_level>()!!, "levelUpButton"))
        until("level-up window") { effect<EF_level_up_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // Only the cap message shows; the window covers the place where the button would sit.
        tap(d, field<Sprite>(effect<EF_level_up_window>()!!, "executeLevelUpButton"))
        // Twenty frames give any window time to appear before the null checks.
        frames(20)
        assertNull(effect<EF_two_button_window>())
        assertNull(effect<EF_one_button_window>())
        // The saved level stays at the cap.
        assertEquals("20", GameDriver.prefs().getProperty("serval_l"))
    }
}
