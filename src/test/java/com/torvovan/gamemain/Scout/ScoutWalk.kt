/*
 * Helpers for the scout tests that drive the game from inside a SequenceScope. Each frames or
 * until call yields, so the driver advances the game between steps. shown finds an effect that has
 * counted to 15. toParty taps through the scout screens from the mode button to the party screen.
 * fight places one command block per step by dragging with the driver's input. Game state is read
 * through GameDriver.field on the effects and phases, and each button is looked up again after
 * every wait, because the screens create their buttons as they open.
 */
package com.torvovan.gamemain.Scout

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.Effect.Title.Common.EF_next_icon
import com.torvovan.gamemain.Effect.Title.DifficultySelect.EF_difficulty_button
import com.torvovan.gamemain.Effect.Title.GroupSelect.EF_group_button
import com.torvovan.gamemain.Effect.Title.RivalSelect.EF_rival_button
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effects
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Enemy
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Friends
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.Title.*
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.openMode
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * Returns the first effect of type T that passes which and whose counter is at least 15, or null.
 * The default filter accepts any effect of that type.
 */
inline fun <reified T : NormalUIEffect> shown(crossinline which: (T) -> Boolean = { true }) =
    effects().filterIsInstance<T>().firstOrNull { which(it) && field<Int>(it, "counter") >= 15 }

/** Group 1, kotsume (the fifth row, reached by dragging the list up), EASY, enemy preview, party. */
suspend fun SequenceScope<Unit>.toParty(d: GameDriver, fromTitle: Boolean, marks: (EF_group_button, EF_rival_button, EF_difficulty_button) -> Unit) {
    openMode(d, "SCOUT_BUTTON", fromTitle)
    // The lookup is repeated after the wait, because until only reports that a match exists.
    until("group 1") { shown<EF_group_button> { field<String>(it, "groupName") == "group1" } != null }
    val group = shown<EF_group_button> { field<String>(it, "groupName") == "group1" }!!
    tap(d, field<Sprite>(group, "img"))
    // All five rival buttons must exist, and at least one must have counted to 15, before kotsume
    // is looked up by rivalName.
    until("rivals") { effects().filterIsInstance<EF_rival_button>().size == 5 && shown<EF_rival_button>() != null }
    val kotsume = effects().filterIsInstance<EF_rival_button>().first { field<String>(it, "rivalName") == "kotsume" }
    val img = field<Sprite>(kotsume, "img")
    // Kotsume's centre starts below y 240, so it has to be dragged into reach before the tap.
    assertTrue(img.y + img.height / 2 < 240f)
    d.input.down(960f, 150f)
    // The pointer moves from y 200 to y 600 in steps of 50, which is nine moves with one frame
    // each, so the list sees a gradual upward drag from the press at y 150.
    for (y in 200..600 step 50) { frames(1); d.input.worldY = y.toFloat() }
    frames(2); d.input.up(); frames(2)
    // img is the Sprite object read before the drag, so the tap goes to wherever the scroll has
    // moved it.
    tap(d, img)
    until("difficulty select") { d.game.screen is DifficultySelectScreen && shown<EF_difficulty_button>() != null }
    assertEquals("kotsume", d.game.rivalName)
    val easy = shown<EF_difficulty_button>()!!
    // marks runs before EASY is tapped, so the caller can check the flags on all three buttons
    // while they are still on screen.
    marks(group, kotsume, easy)
    // The difficulty tap leads to the enemy preview, whose next icon then leads to the party
    // screen.
    tap(d, field<Sprite>(easy, "img"))
    until("enemy preview") { d.game.screen is ShowEnemyScreen && shown<EF_next_icon>() != null }
    tap(d, field<Sprite>(shown<EF_next_icon>()!!, "img"))
    until("party") { d.game.screen is SetPartyScreen && shown<EF_departure_icon>() != null }
}

/**
 * Drags each friend's skill [skill] (0: normal attack, 1: guard) onto the lowest free tower slot, turn after turn,
 * until [end] holds; returns whether the rival placed a command of its own.
 */
suspend fun SequenceScope<Unit>.fight(d: GameDriver, skill: Int, end: () -> Boolean): Boolean {
    var n = 0
    var rivalActed = false
    while (!end()) {
        // Pre-incrementing caps the loop at 29,999 passes, so a battle that never meets end fails
        // instead of hanging.
        assertTrue(++n < 30000, "battle not ended")
        val battle = d.game.screen as BattleScreen
        val phase = battle.phase as? PreparePhase
        // A frame is skipped unless all of these hold: the phase is PreparePhase with a counter of
        // at least 600; the enemy is not choosing and no phase change is pending; the tower holds
        // at least 15 elements; and no config window is open.
        if (phase == null || field<Int>(phase, "counter") < 600 || phase.enemySelectCommandFlag || phase.phaseChangeFlag
            || phase.commandTower.commandElements.size < 15 || d.game.configWindowAppearFlag) {
            frames(1); continue
        }
        val tower = phase.commandTower.commandElements
        // Once true, this stays true; it records whether any set slot ever held a
        // CommandBlock_Enemy.
        rivalActed = rivalActed || tower.any { it.setFlag && it.correspondCommandBlock is CommandBlock_Enemy }
        // The command place being shown is the one at the switcher's appearedIndex.
        val place = phase.commandPlaceSwitcher.let { it.commandPlaces[field<Int>(it, "appearedIndex")] }
        // A place with no commands left is passed over one frame at a time until the phase
        // changes.
        if (place.commandCount == 0) { frames(1); continue }
        val block = field<Array<CommandBlock_Friends>>(place, "commandArray")[skill].commandImg
        // The lowest free slot is the first element that is not set.
        val slot = tower.first { !it.setFlag }
        d.input.down(block.x + block.width / 2, block.y + block.height / 2)
        frames(1)
        d.input.worldX = slot.img.x + slot.img.width / 2
        // The drop height comes from beforeFrameY instead of the slot image's current y.
        d.input.worldY = field<Float>(slot, "beforeFrameY") + slot.img.height / 2
        // The block is held for six frames, released, and given two more frames before the slot
        // must report that it is set.
        frames(6); d.input.up(); frames(2)
        assertTrue(slot.setFlag)
    }
    return rivalActed
}
