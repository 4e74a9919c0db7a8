package com.torvovan.gamemain

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.torvovan.gamemain.Effect.Title.First.EF_title_button
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_mode_button
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** A date [daysAgo] days before today, as the game writes it (Tokyo time). */
fun day(daysAgo: Int): String = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
    .apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
    .format(System.currentTimeMillis() - daysAgo * 86_400_000L)

/** A saved game whose login is already recorded today and whose scout news was shown: no window opens over the modes. */
fun loggedInToday(vararg extra: Pair<String, String>): Map<String, String> {
    return GameDriver.savedGame("SAND_STAR_RF" to "1:${day(0)},", "SCOUT_ANNOUNCE" to "3", *extra)
}

/** Taps the title's start button once it has faded in. */
suspend fun SequenceScope<Unit>.pressStart(d: GameDriver) {
    until("title start button") { effect<EF_title_button>()?.let { field<Int>(it, "counter") == 30 } == true }
    val start = field<Image>(effect<EF_title_button>()!!, "img")
    tap(d, start.x + start.width / 2, start.y + start.height / 2)
}

/** From the launch (or a return) to the mode select, through the title's start button; then taps the mode button with this texture key. */
suspend fun SequenceScope<Unit>.openMode(d: GameDriver, key: String, fromTitle: Boolean = true) {
    if (fromTitle) pressStart(d)
    val button = { effects().filterIsInstance<EF_mode_button>().firstOrNull { it.textureKey == key } }
    until("mode button $key") { button()?.let { field<Int>(it, "counter") >= 15 } == true && !d.game.configWindowAppearFlag }
    tap(d, field<Sprite>(button()!!, "img"))
}
