/*
 * Starts the title with a time-server host that cannot resolve and checks the error window. It
 * then points the game at a local fake server and lets OK retry. The fake server runs on a daemon
 * thread and answers each request with a server-mode reply whose transmit time is 400 days ahead.
 * Closing the socket in finally ends the server's loop. The walk then checks the login date taken
 * from the server, and that scout and dictionary stay shut while story opens.
 */
package com.torvovan.gamemain.Title

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_mode_button
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.day
import com.torvovan.gamemain.pressStart
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.apache.commons.net.ntp.NtpV3Impl
import org.apache.commons.net.ntp.NtpV3Packet
import org.apache.commons.net.ntp.TimeStamp
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_login_window
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread

class NetworkErrorTest {
    @Test
    fun noTimeServerShowsTheErrorWindowAndOkRetriesThenOnlyStoryOpens() {
        // The time server that comes back, on another loopback address: its clock is 400 days
        // ahead of the device's.
        val server = DatagramSocket(InetSocketAddress("127.0.0.2", 123))
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val request = NtpV3Impl()
                // Closing the socket makes receive throw, and the break ends the thread.
                try { server.receive(request.datagramPacket) } catch (e: Exception) { break }
                val reply = NtpV3Impl()
                reply.mode = NtpV3Packet.MODE_SERVER
                reply.version = NtpV3Packet.VERSION_3
                reply.stratum = 1
                // Copying the request's transmit time into the originate field lets the client
                // match the reply to its request.
                reply.originateTimeStamp = request.transmitTimeStamp
                reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + 400 * 86_400_000L))
                server.send(reply.datagramPacket.apply { socketAddress = request.datagramPacket.socketAddress })
            }
        }
        // The socket is closed even when the walk throws.
        try { walk() } finally { server.close() }
    }

    private fun walk() = GameDriver.run(GameDriver.savedGame(
        "USED_NTP" to "nohost.invalid", "SAND_STAR_RF" to "1:${day(0)},",
        "HELP_HISTORY_TITLE" to "10111111"
    )) { d ->
        pressStart(d)
        // A host ending in .invalid cannot resolve, so the first time lookup fails and this window
        // opens.
        until("network error window") { effect<EF_one_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        assertTrue(d.game.screen is ModeSelectScreen)
        // While the error stands, every mode button is still at alpha 0.
        assertTrue(effects().filterIsInstance<EF_mode_button>().all { field<Sprite>(it, "img").color.a == 0f })

        // The time server comes back; OK retries and the mode select goes on.
        Gdx.app.getPreferences("com.torvovan").putString("USED_NTP", "127.0.0.2")
        tap(d, field<Sprite>(effect<EF_one_button_window>()!!, "button"))
        until("error window closed") { effect<EF_one_button_window>() == null }
        // The save holds the device's today, not the server's: the login calendar opens and records the server's date.
        until("login window") { effect<EF_login_window>()?.let { field<Int>(it, "counter") == 15 } == true }
        // The new entry takes the server's date, 400 days ahead, which day(-400) gives.
        assertTrue(GameDriver.prefs().getProperty("SAND_STAR_RF").endsWith("1:${day(-400)},"))
        tap(d, field<Sprite>(effect<EF_login_window>()!!, "closeButton"))
        until("login window closed") { effect<EF_login_window>() == null }
        frames(40)
        tapMode(d, "SCOUT_BUTTON")
        tapMode(d, "DICTIONARY_BUTTON")
        frames(20)
        // The scout and dictionary taps leave the mode select in place.
        assertTrue(d.game.screen is ModeSelectScreen)
        tapMode(d, "STORY_BUTTON")
        until("chapter select") { d.game.screen is ChapterSelectScreen }
        until("chapter guide") { effect<EF_guide_lacky>() != null }
        // Digit 1 was the only 0 in 10111111, and the chapter guide sets it.
        assertEquals("11111111", GameDriver.prefs().getProperty("HELP_HISTORY_TITLE"))
    }
}
