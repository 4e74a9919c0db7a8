package com.torvovan.gamemain.GameElement.Battle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectEnemyState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectFriendsState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.VictoryState
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy.CP_craw
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * One turn against every reachable enemy AI, with the party placing every friend skill by drag from
 * its on-screen block (KP topped up so that each can be afforded; attacks last, so each runs before the
 * enemy falls): each enemy places its commands, the commands run (targets tapped where asked), and the
 * turn ends or the battle is won. No friend learns かみつき: the stage 1-3 enemy bites, its roll seeded.
 */
class SkillsAndEnemyAIsTest {
    private val partyA = "serval,araisan,fennek,koara,kotsume"
    private val partyB = "lycaon,koarikui,serval,araisan,fennek"

    /** Story stage index (0-based) or scout rival, the party, and "member:skill" commands; the rest guard. */
    private val battles = listOf(
        Triple("2", partyA, "0:原野を駆る尖風 1:マジカルウォーターハンド 2:余裕綽々の見切り 3:パップ 3:ユーカリスプレー 4:ミラクルキラキラソング 4:ポーズ・オブ・カウンター 1:アグレッシブヒーラー"),
        Triple("3", partyB, "0:パンチ 1:爪 0:クリティカルアッパー"),
        // Friend actions make a chain, so the one-two takes all the enemy's HP and wins.
        Triple("koarikui", "koarikui,lycaon,serval,araisan,fennek", "0:点穴 0:気合 1:撹乱の陣 1:伝家の宝刀ワンツー"),
        Triple("0", partyA, "0:通常攻撃"),
        Triple("serval", partyA, "0:サーバルジャンプ"),
        Triple("araisan", partyA, "0:烈風のサバンナクロー"),
        Triple("fennek", partyA, "2:大胆不敵トリッククロー"),
        Triple("koara", partyA, "3:ユーカリ地獄 4:投石 1:体当たり"),
        Triple("kotsume", partyA, "2:乱れサプライズクロー"),
    )

    @Test
    fun everySkillAndEnemyAIRunsInABattle() = GameDriver.run(GameDriver.savedGame(
        "STORY_CLEAR_FLAGS" to "1110", *"serval araisan fennek koara kotsume lycaon koarikui".split(" ").map { "${it}_l" to "10" }.toTypedArray()
    )) { d ->
        for ((where, party, spec) in battles) {
            Gdx.app.getPreferences("com.torvovan").putString("FIRST_PARTY", party).flush()
            val b = where.toIntOrNull()?.let { storyBattle(d, it) } ?: scoutBattle(d, where)
            if (where == "2") MathUtils.random.setSeed(2)
            val turn = b.nowTurn
            val commands = spec.split(" ").map { it.substringBefore(":").toInt() to it.substringAfter(":") }
            for ((friend, skill) in commands + (0..4).flatMap { f -> List(2 - commands.count { it.first == f }) { f to "防御" } }) {
                playerTurn(b)
                b.KP = 100
                place(d, b, friend, skill)
            }
            until("all placed", 3000) { b.prepare?.phaseChangeFlag == true }
            val placed = b.prepare!!.commandTower.commandElements.filter { it.setFlag }.map { it.correspondCommandBlock }
            for (enemy in b.enemies) {
                assertEquals(enemy.commandCount, placed.count { it.character === enemy }, "$where ${enemy.characterName}")
                assertTrue(placed.filter { it.character === enemy }.all { c -> enemy.skillList.any { it.first == c.skillName } })
            }
            if (where == "2") assertTrue(placed.any { it.character is Enemy && it.skillName == "かみつき" })
            val kp = b.KP
            execute(d, b)
            val won = (b.phase as? ExecutePhase)?.state is VictoryState
            // KP never drops while commands run; the turn end adds 25 at an average level of 10.
            assertTrue(won || b.nowTurn == turn - 1 && b.KP >= minOf(100, kp + 25), where)
            assertEquals(b.enemies.count { it.HP == 0 }, b.deletedEnemyCount, where)
            if (where == "koarikui") assertTrue(won)
        }
    }

    /**
     * Stage 1-4's three cells: a tap where a defeated cell stood chooses nothing, the friend's 気合 raises the
     * chosen ally's ATK, ユーカリ地獄 poisons, and the 3-turn claw counter outlasts its second turn end.
     */
    @Test
    fun targetsStatusesAndCountersOfAThreeCellTurn() = GameDriver.run(GameDriver.savedGame(
        "STORY_CLEAR_FLAGS" to "1110", "FIRST_PARTY" to "serval,koarikui,koara,kotsume,araisan",
        *"serval koarikui koara kotsume araisan".split(" ").map { "${it}_l" to "10" }.toTypedArray()
    )) { d ->
        val b = storyBattle(d, 3)
        MathUtils.random.setSeed(4)
        val (_, koarikui, koara, kotsume) = b.party.friendsArray
        playerTurn(b)
        b.KP = 100
        b.enemies[0].HP = 1
        for ((friend, skill) in listOf(2 to "ユーカリ地獄", 0 to "通常攻撃", 0 to "通常攻撃", 1 to "気合", 1 to "防御", 2 to "防御",
                3 to "ポーズ・オブ・カウンター", 3 to "防御", 4 to "防御", 4 to "防御")) place(d, b, friend, skill)
        until("execution", 3000) { b.phase is ExecutePhase }
        val phase = b.phase as ExecutePhase

        var deadTapped = false
        var n = 0
        while (b.phase === phase) {
            val state = phase.state
            if (state is SelectEnemyState && field<Int>(state, "counter") > 0) {
                val first = b.enemies[0]
                if (first.HP == 0) {
                    tap(d, first.x, first.y)
                    assertTrue(phase.state === state, "a defeated cell was chosen")
                    deadTapped = true
                }
                val enemy = b.enemies.first { it.HP > 0 }
                tap(d, enemy.x, enemy.y)
            } else if (state is SelectFriendsState && field<Int>(state, "counter") > 0) {
                tap(d, 48f + (DisplayManager.width * 0.15f + 72f) * 2 + 100f, 200f)
            } else frames(1)
            if (++n > 20000) throw AssertionError("execution phase never ended")
        }
        assertTrue(deadTapped)
        assertTrue(koara.ATKChangeRates.any { it.first == 1.25f })
        assertTrue(koarikui.ATKChangeRates.isEmpty())
        assertTrue(b.enemies.any { it.badStatusPiles[CharacterBase.badStatusMap.getValue("ILLNESS")] > 0 })

        for (friend in 0..4) repeat(2) { place(d, b, friend, "防御") }
        execute(d, b)
        assertTrue(kotsume.counterForAnyActionPolicyArray.any { it is CP_craw })
    }
}
