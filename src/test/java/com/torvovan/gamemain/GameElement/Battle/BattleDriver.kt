package com.torvovan.gamemain.GameElement.Battle

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameDriver
import com.torvovan.gamemain.GameDriver.Companion.field
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.LoseState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectEnemyState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectFriendsState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.VictoryState
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Battle.Prepare.TowerElement_Prepare
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.Loading.GameLoadingScreen
import com.torvovan.gamemain.Title.TitleFirstScreen
import com.torvovan.gamemain.frames
import com.torvovan.gamemain.tap
import com.torvovan.gamemain.until

/** Loads the game, then a scout battle against the rival's EASY stage as the difficulty screen does. */
suspend fun SequenceScope<Unit>.scoutBattle(d: GameDriver, rival: String): BattleScreen {
    until("title", 3000) { d.game.screen is TitleFirstScreen || d.game.screen is BattleScreen }
    d.game.selectedGameMode = GameMain.GameMode.SCOUT
    d.game.rivalName = rival
    d.game.difficulty = GameMain.Difficulty.EASY
    d.game.setScreen(GameLoadingScreen(d.game))
    until("battle", 3000) { d.game.screen is BattleScreen }
    return d.game.screen as BattleScreen
}

/** Loads the game, then a story stage (zero-based) as the departure icon does, skipping the opening talk. */
suspend fun SequenceScope<Unit>.storyBattle(d: GameDriver, stage: Int): BattleScreen {
    until("title", 3000) { d.game.screen is TitleFirstScreen || d.game.screen is BattleScreen }
    d.game.selectedGameMode = GameMain.GameMode.STORY
    d.game.stageNumber = stage
    d.game.setScreen(GameLoadingScreen(d.game))
    until("talk", 3000) { d.game.screen is TalkScreen }
    while (d.game.screen !is BattleScreen) tap(d, DisplayManager.width * 0.85f + 20f, DisplayManager.height * 0.9f + 20f)
    return d.game.screen as BattleScreen
}

val BattleScreen.prepare get() = phase as? PreparePhase

/** Waits for the player's turn of the planning phase. */
suspend fun SequenceScope<Unit>.playerTurn(b: BattleScreen) = until("player's turn", 3000) {
    b.prepare?.let { field<Int>(it, "counter") > 620 && !it.enemySelectCommandFlag && !it.phaseChangeFlag } == true
}

/** Shows the friend's command place with the ▶ icon and drags its skill block onto the first free tower slot from [from]. */
suspend fun SequenceScope<Unit>.place(d: GameDriver, b: BattleScreen, friend: Int, skill: String, from: Int = 0) {
    playerTurn(b)
    val slot = (from..14).first { !b.prepare!!.commandTower.commandElements[it].setFlag }
    val sw = b.prepare!!.commandPlaceSwitcher
    while (field<Int>(sw, "appearedIndex") != friend) tap(d, field<Sprite>(sw, "rightTriIcon"))
    val place = sw.commandPlaces[friend]
    val block = field<Array<CommandBlock_Friends>>(place, "commandArray").first { it.skillName == skill }
    drag(d, block.commandImg, b.prepare!!.commandTower.commandElements[slot] as TowerElement_Prepare)
}

/** Presses a command image, drags it over the tower slot and lets go. */
suspend fun SequenceScope<Unit>.drag(d: GameDriver, img: Sprite, slotElement: TowerElement_Prepare) {
    d.input.down(img.x + img.width * 0.5f, img.y + img.height * 0.5f)
    frames(2)
    d.input.worldX = slotElement.img.x + slotElement.img.width * 0.5f
    d.input.worldY = field<Float>(slotElement, "beforeFrameY") + slotElement.img.height * 0.5f
    frames(6)
    d.input.up()
    frames(2)
}

/** Runs the execution phase to the next planning phase or the battle's end, tapping the first fitting target asked for. */
suspend fun SequenceScope<Unit>.execute(d: GameDriver, b: BattleScreen) {
    until("execution", 3000) { b.phase is ExecutePhase }
    var n = 0
    while (true) {
        val phase = b.phase
        if (phase is PreparePhase) return
        phase as ExecutePhase
        val state = phase.state
        if (state is VictoryState || state is LoseState) return
        if (state is SelectEnemyState && field<Int>(state, "counter") > 0) {
            val enemy = b.enemies.first { it.HP > 0 }
            tap(d, enemy.x, enemy.y)
        } else if (state is SelectFriendsState && field<Int>(state, "counter") > 0) {
            val dead = field<ActionBase>(state, "savedAction").needDeadTargetFlag
            val i = b.party.friendsArray.indexOfFirst { it.characterName != "" && (it.HP == 0) == dead }
            tap(d, 48f + (DisplayManager.width * 0.15f + 72f) * i + 100f, 200f)
        } else frames(1)
        if (++n > 20000) throw AssertionError("execution phase never ended")
    }
}
