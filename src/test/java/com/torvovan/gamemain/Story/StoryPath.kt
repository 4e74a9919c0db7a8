package com.torvovan.gamemain.Story

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array as GdxArray
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Talk.EF_skip_button
import com.torvovan.gamemain.Effect.Title.ChapterSelect.EF_chapter_button
import com.torvovan.gamemain.Effect.Title.Common.EF_next_icon
import com.torvovan.gamemain.Effect.Title.Common.EF_title_window_base
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_mode_button
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.Effect.Title.StageSelect.EF_stage_button
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.day
import com.torvovan.gamemain.pressStart
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Friends
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectEnemyState
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.Title.ChapterSelectScreen
import com.torvovan.gamemain.Title.ShowEnemyScreen
import com.torvovan.gamemain.Title.ShowStoryScreen
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until

/** A saved game whose login of today is already taken, so no login window opens at the mode select. */
fun storyGame(vararg extra: Pair<String, String>): Map<String, String> {
    return GameDriver.savedGame("SAND_STAR_RF" to "1:${day(0)},", "STORY_NEW_FLAGS" to "1111", "STORY_CLEAR_FLAGS" to "0000", *extra)
}

/** From the title, taps the start button and then the story button. */
suspend fun SequenceScope<Unit>.toChapterSelect(d: GameDriver) {
    pressStart(d)
    val story = { effects().filterIsInstance<EF_mode_button>().firstOrNull { it.textureKey == "STORY_BUTTON" } }
    until("story button") { story()?.let { field<Int>(it, "counter") == 15 } == true }
    tap(d, field<Sprite>(story()!!, "img"))
    until("chapter select") { d.game.screen is ChapterSelectScreen }
}

/** From the title to the story screen of chapter 1's stage [stage] (0-based). */
suspend fun SequenceScope<Unit>.toStory(d: GameDriver, stage: Int) {
    toChapterSelect(d)
    until("chapter button") { effect<EF_chapter_button>()?.let { field<Int>(it, "counter") == 15 } == true }
    tap(d, field<Sprite>(effect<EF_chapter_button>()!!, "img"))
    val button = { effects().filterIsInstance<EF_stage_button>().firstOrNull { it.id == stage } }
    until("stage button") { button()?.let { field<Int>(it, "counter") == 15 } == true }
    tap(d, field<Sprite>(button()!!, "img"))
    until("story screen") { d.game.screen is ShowStoryScreen }
}

/** A window that has finished opening and takes taps. */
fun opened(window: EF_title_window_base?) = window != null && field<Int>(window, "counter") == 10

/** Presses at a point for 32 frames (a long press), drags to another point and lets go there. */
suspend fun SequenceScope<Unit>.longDrag(d: GameDriver, fromX: Float, fromY: Float, toX: Float, toY: Float) {
    d.input.down(fromX, fromY)
    frames(32)
    d.input.worldX = toX; d.input.worldY = toY
    frames(3)
    d.input.up()
    frames(3)
}

/** Taps the button of the one-button window that is open and waits until it has closed. */
suspend fun SequenceScope<Unit>.closeMessage(d: GameDriver) {
    until("message window") { effect<EF_one_button_window>()?.let { field<Int>(it, "counter") == 15 } == true }
    tap(d, field<Sprite>(effect<EF_one_button_window>()!!, "button"))
    until("message closed") { effect<EF_one_button_window>() == null }
}

/** Taps the next icon of the current screen once it takes taps. */
suspend fun SequenceScope<Unit>.tapNext(d: GameDriver) {
    val icon = { effects().filterIsInstance<EF_next_icon>().firstOrNull { it.parent === d.game.screen && field<Int>(it, "counter") == 15 } }
    until("next icon") { icon() != null }
    tap(d, field<Sprite>(icon()!!, "img"))
}

/** Skips the talk that is running with its skip button. */
suspend fun SequenceScope<Unit>.skipTalk(d: GameDriver) {
    val skip = { effect<EF_skip_button>()?.takeIf { field<Int>(it, "counter") == 60 && !d.game.configWindowAppearFlag } }
    until("skip button") { skip() != null }
    tap(d, field<Sprite>(skip()!!, "img"))
}

/** From the title through the story and the enemy preview to the party screen of [stage], once it takes taps. */
suspend fun SequenceScope<Unit>.toParty(d: GameDriver, stage: Int) {
    toStory(d, stage)
    tapNext(d)
    until("enemy preview") { d.game.screen is ShowEnemyScreen }
    tapNext(d)
    until("departure icon") { effect<EF_departure_icon>()?.let { field<Int>(it, "counter") == 15 } == true }
}

/** Taps the departure icon and waits for the talk that follows the loading. */
suspend fun SequenceScope<Unit>.depart(d: GameDriver) {
    tap(d, field<Sprite>(effect<EF_departure_icon>()!!, "img"))
    until("talk", 3000) { d.game.screen is TalkScreen }
}

/** From the title with the saved party and through the talk into the battle of [stage]. */
suspend fun SequenceScope<Unit>.toBattle(d: GameDriver, stage: Int) {
    toParty(d, stage)
    depart(d)
    skipTalk(d)
    until("battle") { d.game.screen is BattleScreen }
}

/** As the player: drags the shown friend's first affordable (and picked) block onto the lowest free tower slot, turn after turn. */
suspend fun SequenceScope<Unit>.placeCommandsUntil(d: GameDriver, pick: (CommandBlock_Friends) -> Boolean = { true }, done: () -> Boolean) {
    val start = d.frame
    while (!done()) {
        check(d.frame - start < 30000) { "battle did not end" }
        val battle = d.game.screen as BattleScreen
        ((battle.phase as? ExecutePhase)?.state as? SelectEnemyState)?.let {
            battle.enemies.first { it.HP > 0 }.let { tap(d, it.x, it.y) }
            continue
        }
        val phase = battle.phase as? PreparePhase
        if (phase == null || field<Int>(phase, "counter") < 600 || phase.enemySelectCommandFlag || phase.phaseChangeFlag ||
            d.game.configWindowAppearFlag || !battle.preparePhaseShowFrontFlag) { frames(1); continue }
        val switcher = phase.commandPlaceSwitcher
        val place = switcher.commandPlaces[field<Int>(switcher, "appearedIndex")]
        val block = field<GdxArray<CommandBlock_Friends>>(place, "commandArray").firstOrNull { battle.KP >= it.consumeKP && pick(it) }
        val slot = phase.commandTower.commandElements.firstOrNull { !it.setFlag }
        if (place.commandCount == 0 || block == null || slot == null) { frames(1); continue }
        val img = field<Sprite>(slot, "img")
        d.input.down(block.commandImg.x + block.commandImg.width / 2, block.commandImg.y + block.commandImg.height / 2)
        frames(2)
        d.input.worldX = img.x + img.width / 2; d.input.worldY = field<Float>(slot, "beforeFrameY") + img.height / 2
        frames(6)
        d.input.up()
        frames(2)
    }
}
