/*
 * Wins a scout battle against kotsume with three friends who only use the normal attack (skill 0).
 * It then checks the saved clear, kotsume's place in the released characters and the sand star
 * count. A second walk starts from mode select, because the result window closes there. It checks
 * that the rival and difficulty marks now show as cleared and that kotsume is listed on the party
 * screen but cannot be picked. The marks callback runs inside toParty, while the group, rival and
 * difficulty buttons it passes are still on screen.
 */
package com.torvovan.gamemain.Scout

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Battle.System.EF_result_window
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.Effect.Title.SetParty.EF_party_character
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.torvovan.gamemain.loggedInToday
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
class ScoutTest {
    @Test
    fun aWonScoutBattleSavesTheClearAndTheRivalJoins() = GameDriver.run(
        loggedInToday("STORY_CLEAR_FLAGS" to "1111", "FIRST_PARTY" to "serval,araisan,fennek,,",
            "serval_scout_new" to "1000", "serval_scout_clear" to "1000", "araisan_scout_new" to "1000")
    ) { d ->
        toParty(d, true) { group, rival, easy ->
            // Serval's row is cleared but araisan's is not, and the rows after it are new.
            assertTrue(field<Boolean>(group, "newFlag")); assertFalse(field<Boolean>(group, "clearFlag"))
            // The saved game has no kotsume scout keys, yet its rival button must still show as
            // new and not cleared.
            assertTrue(field<Boolean>(rival, "newFlag")); assertFalse(field<Boolean>(rival, "clearFlag"))
            assertTrue(field<Boolean>(easy, "newFlag"))
        }
        tap(d, field<Sprite>(shown<EF_departure_icon>()!!, "img"))
        until("battle") { d.game.screen is BattleScreen }
        // fight returns true only if an enemy block was set on the tower at some turn, so a rival
        // that never acts fails here with this message.
        assertTrue(fight(d, 0) { effect<EF_result_window>() != null }, "the rival placed no command")
        until("result shown") { field<Int>(effect<EF_result_window>()!!, "counter") == 15 }
        tap(d, field<Sprite>(effect<EF_result_window>()!!, "closeButton"))
        until("mode select") { d.game.screen is ModeSelectScreen }

        val prefs = GameDriver.prefs()
        assertEquals("1000", prefs.getProperty("kotsume_scout_new"))
        assertEquals("1000", prefs.getProperty("kotsume_scout_clear"))
        assertEquals("serval,araisan,fennek,kotsume", prefs.getProperty("RELEASED_CHARACTER"))
        // loggedInToday seeds SAND_STAR_RF with a count of 1 for today's entry, so after the win
        // the first entry's count must read 2.
        assertEquals(2, prefs.getProperty("SAND_STAR_RF").split(",")[0].substringBefore(":").toInt())

        // Again: kotsume is cleared, now on the party list, and forbidden against itself.
        toParty(d, false) { _, rival, easy -> assertTrue(field<Boolean>(rival, "clearFlag")); assertTrue(field<Boolean>(easy, "clearFlag")) }
        // The party list names the character by the upper-case texture key, not by the lower-case
        // rival name.
        val joined = effects().filterIsInstance<EF_party_character>().first { field<String>(it, "textureKey") == "KOTSUME" }
        assertTrue(field<Boolean>(joined, "memberForbiddenFlag"))
    }
}
