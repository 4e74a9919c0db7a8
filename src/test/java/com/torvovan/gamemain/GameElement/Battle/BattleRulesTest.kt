package com.torvovan.gamemain.GameElement.Battle

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array
import com.torvovan.gamemain.Effect.Battle.System.EF_change_front_back_button
import com.torvovan.gamemain.Effect.Battle.System.EF_skill_explain_window
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.effect
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.VictoryState
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Scout battles played as the player does: a skill explanation, the back view's status window, KP refusal and spending, a weak-attribute hit,
 * ILLNESS from a spray, victory when the enemy goes down, then the anteater's claw counter below half HP.
 */
class BattleRulesTest {
    private suspend fun SequenceScope<Unit>.closeWindow(d: GameDriver, window: () -> Any?) {
        frames(30)
        tap(d, 100f, 1000f)
        until("window closed") { window() == null && !d.game.configWindowAppearFlag }
    }

    @Test
    fun placingAttackingAndWinning() = GameDriver.run(GameDriver.savedGame("FIRST_PARTY" to "serval,koara,,,", "koara_l" to "20")) { d ->
        var b = scoutBattle(d, "araisan")
        MathUtils.random.setSeed(7)
        val enemy = b.enemies[0]
        playerTurn(b)
        // A short press on a block explains the skill; any tap closes the window.
        val attack = field<Array<CommandBlock_Friends>>(b.prepare!!.commandPlaceSwitcher.commandPlaces[0], "commandArray")[0]
        d.input.down(attack.commandImg.x + 100f, attack.commandImg.y + 40f)
        frames(3)
        d.input.up()
        until("explanation") { effect<EF_skill_explain_window>() != null }
        closeWindow(d) { effect<EF_skill_explain_window>() }
        // The back view shows the battlefield: a tap on the enemy opens its status window.
        val toggle = effect<EF_change_front_back_button>()!!
        tap(d, field<Sprite>(toggle, "changeBackButton"))
        assertFalse(b.preparePhaseShowFrontFlag)
        tap(d, enemy.x, enemy.y)
        until("status window") { effect<EF_sw_character_only>() != null }
        closeWindow(d) { effect<EF_sw_character_only>() }
        tap(d, field<Sprite>(toggle, "changeFrontButton"))
        assertTrue(b.preparePhaseShowFrontFlag)
        // KP 0: the 12-KP spray does not follow the finger and lands nowhere.
        place(d, b, 1, "ユーカリスプレー")
        val prepare = b.prepare!!
        assertEquals(2, prepare.commandPlaceSwitcher.commandPlaces[1].commandCount)
        assertEquals(1, prepare.commandTower.commandElements.count { it.setFlag })
        place(d, b, 0, "通常攻撃")
        assertEquals(1, prepare.commandPlaceSwitcher.commandPlaces[0].commandCount)
        place(d, b, 0, "防御")
        place(d, b, 1, "防御")
        place(d, b, 1, "防御")
        execute(d, b)
        // Serval LV1 (ATK 24, wind) on the water enemy (DEF 10): (24..24.9) x 1.5 weak, x 245/256 + 1.
        assertTrue(enemy.HPBase - enemy.HP in 35..36, "damage ${enemy.HPBase - enemy.HP}")

        // Turn 2: 26 KP for an average level of 10.5; two sprays cost 24.
        assertEquals(26, b.KP)
        place(d, b, 1, "ユーカリスプレー")
        place(d, b, 1, "ユーカリスプレー")
        assertEquals(2, b.KP)
        place(d, b, 0, "防御")
        place(d, b, 0, "防御")
        execute(d, b)
        assertTrue(enemy.badStatusPiles[CharacterBase.badStatusMap.getValue("ILLNESS")] > 0)

        while ((b.phase as? ExecutePhase)?.state !is VictoryState) {
            for (friend in 0..1) repeat(2) { place(d, b, friend, "通常攻撃") }
            execute(d, b)
        }
        assertEquals(0, enemy.HP)
        assertEquals(1, b.deletedEnemyCount)
        assertFalse(b.loseFlag)

        b = scoutBattle(d, "koarikui")
        val anteater = b.enemies[0]
        val serval = b.party.friendsArray[0]
        // Its own skills are a roar and a guard: only its claw counter, below half HP, hurts the attacker.
        while (serval.HP == serval.HPBase && b.nowTurn > 0 && !b.loseFlag) {
            repeat(2) { place(d, b, 0, "通常攻撃") }
            repeat(2) { place(d, b, 1, "防御") }
            execute(d, b)
        }
        assertTrue(serval.HP < serval.HPBase)
        assertTrue(anteater.HP < anteater.HPBase * 0.5f)
    }
}
