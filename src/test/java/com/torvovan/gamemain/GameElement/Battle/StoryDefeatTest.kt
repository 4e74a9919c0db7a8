package com.torvovan.gamemain.GameElement.Battle

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.RandomXS128
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.LoseState
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Story 1-2 with a party that only guards: the enemy's trick claw goes to the friend whose guard
 * acted on it last, and the battle is lost when the turns run out with the enemy untouched.
 */
class StoryDefeatTest {
    @Test
    fun guardingOnlyLosesWhenTheTurnsRunOut() = GameDriver.run(GameDriver.savedGame("FIRST_PARTY" to "serval,araisan,,,", "STORY_CLEAR_FLAGS" to "1000")) { d ->
        val b = storyBattle(d, 1)
        val hp = b.enemies[0].HP
        while (b.nowTurn > 0 && !b.loseFlag) {
            if (b.nowTurn == 4) {
                // The second turn's roll of the enemy picks the trick claw (a roll above 0.5).
                until("enemy's choice") { b.prepare?.let { it.enemySelectCommandFlag && field<Int>(it, "enemySelectCounter") == 15 } == true }
                MathUtils.random.setSeed((1L..99L).first { RandomXS128(it).nextFloat() > 0.5f })
            }
            for (i in 0 until 4) place(d, b, i / 2, "防御")
            if (b.nowTurn == 4) assertEquals("大胆不敵トリッククロー", b.prepare!!.commandTower.commandElements[14].correspondCommandBlock.skillName)
            execute(d, b)
        }
        assertTrue((b.phase as ExecutePhase).state is LoseState)
        assertEquals(0, b.nowTurn)
        assertEquals(hp, b.enemies[0].HP)
        assertTrue(b.party.friendsArray.any { it.characterName != "" && it.HP < it.HPBase })
    }
}
