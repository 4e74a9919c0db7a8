/*
 * Edits the party for story stage 2 and checks each departure refusal. The save lists lycaon as
 * the only member, and lycaon may not be used on this stage, so departing is refused. Dragging
 * lycaon outside every slot empties the party, and departing is refused again. Araisan is dragged
 * from the list into slot 1 and then swapped into slot 3, with FIRST_PARTY saved after the drags.
 * Tapping the slot opens a status window for the character, and tapping at (60, 60) closes it. A
 * final departure goes through GameLoadingScreen to a talk screen, and the new flag for stage 2 is
 * cleared.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.Effect.Title.SetParty.EF_party_frame
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.Loading.GameLoadingScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SetPartyTest {
    @Test
    fun partyIsEditedSavedAndChecked() = GameDriver.run(storyGame(
        "STORY_CLEAR_FLAGS" to "1100", "STORY_NEW_FLAGS" to "0011",
        "RELEASED_CHARACTER" to "serval,araisan,fennek,lycaon", "FIRST_PARTY" to "empty,lycaon,empty,empty,empty"
    )) { d ->
        toParty(d, 2)
        // Sorting by frame id makes index i the rectangle of slot i; each drag targets 100 units
        // inside a rectangle's corner.
        val slots = effects().filterIsInstance<EF_party_frame>().sortedBy { it.id }.map { field<Sprite>(it, "img").boundingRectangle }
        // These lambdas look the effect up again on every call, because each refusal opens a new
        // window.
        val departIcon = { field<Sprite>(effect<EF_departure_icon>()!!, "img") }
        val message = { field<String>(effect<EF_one_button_window>()!!, "messageStr") }

        tap(d, departIcon())
        until("refusal") { effect<EF_one_button_window>() != null }
        assertEquals("パーティに使用不可なメンバーが含まれています！", message())
        closeMessage(d)

        // Lycaon (forbidden here) dropped outside every slot empties its slot.
        longDrag(d, slots[1].x + 100f, slots[1].y + 100f, 960f, 60f)
        // The "empty" entries are saved as blank fields, so an empty party is five blanks.
        assertEquals(",,,,", GameDriver.prefs().getProperty("FIRST_PARTY"))
        tap(d, departIcon())
        until("refusal") { effect<EF_one_button_window>() != null }
        assertEquals("パーティメンバーが誰もいません！", message())
        closeMessage(d)

        // Araisan from the list into slot 1, then slot 1 swapped with slot 3.
        longDrag(d, 576f, 378f, slots[1].x + 100f, slots[1].y + 100f)
        longDrag(d, slots[1].x + 100f, slots[1].y + 100f, slots[3].x + 100f, slots[3].y + 100f)
        // After the swap, slot 1 is blank and araisan sits in slot 3.
        assertEquals(",,,araisan,", GameDriver.prefs().getProperty("FIRST_PARTY"))

        tap(d, slots[3].x + 100f, slots[3].y + 100f)
        until("status window") { opened(effect<EF_sw_character_only>()) }
        assertEquals("araisan", effect<EF_sw_character_only>()!!.character.name)
        // The test waits for the config window flag to be false after this tap.
        tap(d, 60f, 60f)
        until("closed") { !d.game.configWindowAppearFlag }

        tap(d, departIcon())
        until("loading") { d.game.screen is GameLoadingScreen }
        until("talk") { d.game.screen is TalkScreen }
        // Departing on stage 2 turns the flags from "0011" to "0001".
        assertEquals("0001", GameDriver.prefs().getProperty("STORY_NEW_FLAGS"))
    }
}
