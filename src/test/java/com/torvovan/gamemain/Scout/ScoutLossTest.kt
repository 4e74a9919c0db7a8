/*
 * Loses a scout battle and accepts the retry. toParty picks group 1, kotsume and EASY, serval
 * departs alone, and fight keeps placing the guard block (skill 1) until the yes/no window opens.
 * The yes answer has to build a new BattleScreen, and the preferences must show no kotsume clear
 * while its new flag is stored.
 */
package com.torvovan.gamemain.Scout

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.loggedInToday
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ScoutLossTest {
    @Test
    fun aLostScoutBattleOffersTheRetryAndSavesNoClear() = GameDriver.run(
        loggedInToday("STORY_CLEAR_FLAGS" to "1111", "FIRST_PARTY" to "serval,,,,")
    ) { d ->
        toParty(d, true) { _, _, _ -> }
        tap(d, field<Sprite>(shown<EF_departure_icon>()!!, "img"))
        until("battle") { d.game.screen is BattleScreen }
        // The first screen is kept so that the wait for the retried battle can tell the new screen
        // from the old one by identity.
        val lost = d.game.screen
        // Serval only guards, so the rival outlasts the turns.
        fight(d, 1) { effect<EF_two_button_window>() != null }
        until("retry question") { field<Int>(effect<EF_two_button_window>()!!, "counter") == 15 }
        tap(d, field<Sprite>(effect<EF_two_button_window>()!!, "yesButton"))
        until("the battle again") { d.game.screen is BattleScreen && d.game.screen !== lost }
        // The "0000" default makes this pass whether the key is missing or holds zeros.
        assertEquals("0000", GameDriver.prefs().getProperty("kotsume_scout_clear", "0000"))
        assertEquals("1000", GameDriver.prefs().getProperty("kotsume_scout_new"))
    }
}
