/*
 * Takes a save with stages 0 and 1 cleared and a party of one to the talk before stage 2. It
 * checks what talk row 1 set up and that taps on the frame advance the rows. It also checks that
 * skipping leads through the blur effect into battle with its music. Before any tap, the test
 * waits until the talk frame's counter passes 60 and no config window is up.
 */
package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Battle.System.EF_fadeout_friends
import com.torvovan.gamemain.Effect.Talk.EF_talk_back
import com.torvovan.gamemain.Effect.Talk.EF_talk_character
import com.torvovan.gamemain.Effect.Talk.EF_talk_frame
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class TalkTest {
    @Test
    fun tapsShowLinesRunEventsAndTheEndRowStartsTheBattle() = GameDriver.run(
        storyGame("STORY_CLEAR_FLAGS" to "1100", "FIRST_PARTY" to "serval,,,,")
    ) { d ->
        toParty(d, 2)
        depart(d)
        val talk = d.game.screen as TalkScreen
        until("talk frame takes taps") { effect<EF_talk_frame>()?.let { field<Int>(it, "counter") > 60 } == true && !d.game.configWindowAppearFlag }
        // Row 1: the background changes, MEMORY plays and the next character is to be covered in black.
        assertEquals(1, talk.talkIndex)
        assertEquals("MEMORY", d.game.nowPlayingBGM)
        assertSame(ResourceManager.getTexture("JUNGLE"), field<Sprite>(effect<EF_talk_back>()!!, "img").texture)
        val frame = field<Sprite>(effect<EF_talk_frame>()!!, "frame")
        // The first tap leaves talkIndex at 1; only the second moves it to 2.
        tap(d, frame); frames(2)
        assertEquals(1, talk.talkIndex)
        tap(d, frame); frames(2)
        assertEquals(2, talk.talkIndex)
        assertEquals("BLACK", field<String>(effect<EF_talk_character>()!!, "colorStr"))

        skipTalk(d)
        until("radial blur") { effect<EF_fadeout_friends>() != null }
        // The effect is kept in a local so its texture can still be checked after it leaves the
        // effect list.
        val blur = effect<EF_fadeout_friends>()!!
        until("battle") { d.game.screen is BattleScreen }
        assertEquals("BATTLE2", d.game.nowPlayingBGM)
        // The blur's screen capture is released with it.
        until("radial blur ends") { blur !in GameDriver.effects() }
        // libGDX sets a texture's handle to 0 when the texture is disposed, so 0 here shows the
        // capture was disposed.
        assertEquals(0, field<Texture>(blur, "texture").textureObjectHandle)
    }
}
