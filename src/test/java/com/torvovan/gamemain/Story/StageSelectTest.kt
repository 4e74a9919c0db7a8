/*
 * Opens chapter select with stages 0 and 1 cleared and stages 2 and 3 flagged new, checks the
 * stage buttons, and checks that tapping stage 2 opens its story. The buttons are read through a
 * lambda, so each check sees the current effect list sorted by id.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Title.ChapterSelect.EF_chapter_button
import com.torvovan.gamemain.Effect.Title.StageSelect.EF_stage_button
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.Title.ShowStoryScreen
import com.torvovan.gamemain.Title.StageSelectScreen
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StageSelectTest {
    @Test
    fun clearedStagesOpenTheNextWithTheirMarks() = GameDriver.run(
        storyGame("STORY_CLEAR_FLAGS" to "1100", "STORY_NEW_FLAGS" to "0011")
    ) { d ->
        toChapterSelect(d)
        until("chapter button") { effect<EF_chapter_button>()?.let { field<Int>(it, "counter") == 15 } == true }
        val chapter = effect<EF_chapter_button>()!!
        assertEquals(true, field<Boolean>(chapter, "newFlag"))
        tap(d, field<Sprite>(chapter, "img"))
        until("stage select") { d.game.screen is StageSelectScreen }
        val stages = { effects().filterIsInstance<EF_stage_button>().sortedBy { it.id } }
        // Three buttons appear: the two cleared stages plus stage 2, the one after them. Stage 3
        // is flagged new in 0011 but gets no button.
        until("stage buttons") { stages().size == 3 && stages().all { field<Int>(it, "counter") == 15 } }
        assertEquals(listOf(true, true, false), stages().map { field<Boolean>(it, "clearFlag") })
        assertEquals(listOf(false, false, true), stages().map { field<Boolean>(it, "newFlag") })
        tap(d, field<Sprite>(stages()[2], "img"))
        until("story screen") { d.game.screen is ShowStoryScreen }
        // Both numbers are 0-based, so stage 2 is the third button, the one tapped above.
        assertEquals(0 to 2, d.game.chapterNumber to d.game.stageNumber)
    }
}
