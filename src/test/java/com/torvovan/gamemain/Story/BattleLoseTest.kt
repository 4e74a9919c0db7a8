/*
 * Loses story stage 0 with serval and four "empty" entries by placing only commands whose skill
 * name matches the guard, until the yes/no window opens. loseAndAnswer checks the window's message
 * and taps the button it is given. Answering yes has to rebuild the battle with a new screen, new
 * enemy objects, turn count 5, enemy HP 100 and the BATTLE1 music. Answering no after a second
 * loss returns to mode select with no clear saved.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Test

class BattleLoseTest {
    private suspend fun SequenceScope<Unit>.loseAndAnswer(d: GameDriver, button: String) {
        placeCommandsUntil(d, { it.skillName == "防御" }) { effect<EF_two_button_window>() != null }
        until("retry question") { effect<EF_two_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        assertEquals("たたかいをやり直しますか？", field<String>(effect<EF_two_button_window>()!!, "messageStr"))
        // After the counter reaches 15, one more frame passes before the button tap.
        frames(1)
        tap(d, field<Sprite>(effect<EF_two_button_window>()!!, button))
    }

    /** The party's "empty" placeholders get frames of their own, drawn and disposed with the battle. */
    @Test
    fun lostBattleIsRetriedThenLeft() = GameDriver.run(storyGame("FIRST_PARTY" to "serval,empty,empty,empty,empty")) { d ->
        toBattle(d, 0)
        val first = d.game.screen as BattleScreen
        loseAndAnswer(d, "yesButton")
        until("rebuilt battle") { d.game.screen !== first && d.game.screen is BattleScreen }
        val second = d.game.screen as BattleScreen
        // A different enemy object shows that the retry builds new enemies instead of reusing the
        // old ones.
        assertNotSame(first.enemies[0], second.enemies[0])
        assertEquals(listOf(5, 100), listOf(second.nowTurn, second.enemies[0].HP))
        assertEquals("BATTLE1", d.game.nowPlayingBGM)
        loseAndAnswer(d, "noButton")
        until("mode select") { d.game.screen is ModeSelectScreen }
        assertEquals("0000", GameDriver.prefs().getProperty("STORY_CLEAR_FLAGS"))
    }
}
