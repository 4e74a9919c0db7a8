/*
 * Plays a scout battle against kotsume up to the player's turn, sets the pressure gauge to 33 and
 * drags the one placed enemy command to the last free tower slot. The move must land there and
 * empty the gauge. A second drag back, with the gauge now at 0, must leave the command where it
 * is.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameElement.Battle.Prepare.TowerElement_Prepare
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** With 33 pressure a placed enemy command can be dragged to a free slot, which spends the 33. */
class PressureGaugeTest {
    @Test
    fun pressureMovesAnEnemyCommand() = GameDriver.run(GameDriver.savedGame("FIRST_PARTY" to "serval,araisan,,,", "STORY_CLEAR_FLAGS" to "1111")) { d ->
        val b = scoutBattle(d, "kotsume")
        playerTurn(b)
        val tower = b.prepare!!.commandTower.commandElements
        // single fails the test unless exactly one enemy command sits among the 15 slots.
        fun enemySlot() = (0..14).single { tower[it].setFlag && tower[it].correspondCommandBlock is CommandBlock_Enemy }
        val from = enemySlot()
        val to = (0..14).last { !tower[it].setFlag }

        b.pressureGauge = 33
        drag(d, tower[from].correspondCommandBlock.commandImg, tower[to] as TowerElement_Prepare)
        assertEquals(to, enemySlot())
        assertTrue(!tower[from].setFlag)
        assertEquals(0, b.pressureGauge)

        // Without enough pressure it stays where it is.
        drag(d, tower[to].correspondCommandBlock.commandImg, tower[from] as TowerElement_Prepare)
        assertEquals(to, enemySlot())
    }
}
