/*
 * Drives a save with story clear flags 1110 into the story of stage 3, then through the enemy
 * preview to the party screen. Each step waits with until on an effect's counter or on the current
 * screen, and the StoryPath helpers do the walk from the title and the next-icon taps. In the
 * preview, the test drags the bubble to scroll it and checks that its text line does not store the
 * scroll. It then taps the middle thumbnail and checks that the status window shows that
 * thumbnail's enemy.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.Title.ShowEnemy.EF_scroll_img
import com.torvovan.gamemain.Effect.Title.ShowEnemy.EF_show_enemy_fukidashi
import com.torvovan.gamemain.Effect.Title.ShowStory.EF_story_window
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.Title.SetPartyScreen
import com.torvovan.gamemain.Title.ShowEnemyScreen
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ShowEnemyTest {
    @Test
    fun storyThenScrolledPreviewOpensTheTappedEnemy() = GameDriver.run(storyGame("STORY_CLEAR_FLAGS" to "1110")) { d ->
        toStory(d, 3)
        until("story window") { opened(effect<EF_story_window>()) }
        // Opened, the window stands at its full scale.
        assertEquals(field<Float>(effect<EF_story_window>()!!, "scaleX"), field<Sprite>(effect<EF_story_window>()!!, "img").scaleX, 0.001f)
        tapNext(d)
        until("enemy preview") { d.game.screen is ShowEnemyScreen }
        // A counter of 15 is the open state that the helpers also wait for on other effects; two
        // more frames pass before any positions are read.
        until("bubble open") { effect<EF_show_enemy_fukidashi>()?.let { field<Int>(it, "counter") == 15 } == true }
        frames(2)
        val bubble = effect<EF_show_enemy_fukidashi>()!!
        // Sorting by x gives left-to-right order, so thumbs[1] below is the middle one of the
        // three.
        val thumbs = effects().filterIsInstance<EF_scroll_img>().sortedBy { field<Sprite>(it, "img").x }
        assertEquals(3, thumbs.size)

        // Drag the bubble up by 45: the thumbnails follow.
        d.input.down(800f, 300f); frames(2)
        // Moving from y 300 to 345 with the pointer down gives the 45 checked below, within a
        // tolerance of 1.
        d.input.worldY = 345f; frames(2)
        d.input.up(); frames(2)
        assertEquals(45f, bubble.pageScrollY, 1f)
        // The text starts from its resting line; drawing adds the scroll once, as the thumbnails move.
        assertEquals(DisplayManager.height * 0.8f, field<Float>(bubble, "charY"))
        val box = field<Sprite>(thumbs[1], "img").boundingRectangle
        // The tap lands at the thumbnail's horizontal centre, 20 above its bottom edge, using the
        // box read after the scroll.
        tap(d, box.x + box.width / 2, box.y + 20f)
        until("status window") { opened(effect<EF_sw_character_only>()) }
        assertSame(field<Enemy>(thumbs[1], "enemy"), effect<EF_sw_character_only>()!!.character)
        // The status window is closed with a tap at 100, 100, and the test waits for the config
        // flag to drop before it taps next.
        tap(d, 100f, 100f)
        until("closed") { !d.game.configWindowAppearFlag }
        tapNext(d)
        until("party screen") { d.game.screen is SetPartyScreen }
    }
}
