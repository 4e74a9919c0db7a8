/*
 * Drives each command of the execute phase with a frame counter that cycles from 58 to 69. It
 * hands control to tower, action, instant-action, enemy-deletion and lose states, and each of them
 * comes back as a new BasicState resuming at a given counter. In every cycle, 58 hides the tower
 * when the command can act and 59 starts ActionState or refunds KP. Step 60 drains counter actions
 * and checks for defeat and enemy deletion, 61–68 animate the tower and advance commandSnapCount,
 * and 69 loops back. After the 15th command, counter 68 does the turn-end work and switches to a
 * PreparePhase; nothing advances while the config window is shown.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PDConditionByTurn
import com.badlogic.gdx.math.MathUtils

class BasicState(savedCounter:Int): ExecuteStateBase()
{
    /**
     * Commands per turn; commandSnapCount runs from 0 to 15, and at 15 the last element (index 14)
     * is reread instead of indexing past the end.
     */
    private val maxCommandCount = 15
    companion object{
        /**
         * Shared by every BasicState instance, so the DONTACTION pile recorded at counter 59
         * survives the ActionState round trip and is still there at counter 60.
         */
        private var dontActionPileForCounter:Int  = 0
    }

    init{
        // Lets each returning state resume the cycle at a chosen step, such as 60 after an action
        // or 68 after a turn-end action.
        counter = savedCounter

    }
    override fun process(phase: ExecutePhase) {
        //config画面がでてない場合は実行
        if(!phase.parent.parent.configWindowAppearFlag) {
            val command =
                if(phase.commandSnapCount == maxCommandCount) phase.commandTower.commandElements[maxCommandCount-1]
                else phase.commandTower.commandElements[phase.commandSnapCount]

            if(counter == 58){
                if(command.setFlag &&
                    command.correspondCommandBlock.character.HP > 0 &&
                    command.correspondCommandBlock.character.badStatusPiles[CharacterBase.badStatusMap["DONTACTION"]!!] == 0
                ) {
                    phase.state = TowerDisappearState(counter)
                    return
                }
            }else if(counter == 59){
                if(command.setFlag){
                    if(command.correspondCommandBlock.character.HP > 0){
                        // Recorded before ActionState runs, so counter 60 can tell a pile that
                        // existed before this command from one inflicted during it.
                        dontActionPileForCounter =
                            command.correspondCommandBlock.character.badStatusPiles[CharacterBase.badStatusMap["DONTACTION"]!!]
                        if(command.correspondCommandBlock.character.badStatusPiles[
                            CharacterBase.badStatusMap["DONTACTION"]!!] == 0){
                            phase.state = (
                                ActionState(counter)
                            )
                            return
                        }
                    }

                    // A set command that cannot run, because its owner is dead or under
                    // DONTACTION, gets its consumeKP refunded (enemy blocks cost -1 and refund nothing).
                    phase.parent.KP += command.correspondCommandBlock.consumeKP.coerceAtLeast(0)
                }
            }else if(counter == 60){
                // Each counter action runs as an InstantActionState that returns to counter 60, so
                // the queue drains one entry per visit before the defeat and deletion checks run.
                if(phase.counterActionArray.size > 0){
                    phase.state = (
                        InstantActionState(counter,phase.counterActionArray[0],false))
                    phase.counterActionArray.removeIndex(0)
                    return
                }
                if(checkFriendsAllDead(phase)){
                    phase.parent.loseFlag = true
                    phase.state = LoseState()
                    return
                }
                if(phase.enemyDeleteFlag){
                    phase.state = DeleteEnemyState(counter)
                    return
                }
                if(command.setFlag &&
                    command.correspondCommandBlock.character.HP > 0){
                    //DONTACTION系バッドステータスの処理 中の時は残りターン数が減る,0の時は次に回るコマンドが出現する
                    if(command.correspondCommandBlock.character.badStatusPiles[CharacterBase.badStatusMap["DONTACTION"]!!] == 0){
                        phase.state = TowerAppearState(counter)
                        return
                    }else {
                        // A nonzero pile is counted down only if it was already nonzero at counter
                        // 59. Example: 2 at 59 becomes 1 here, while a pile that was 0 at 59 and
                        // became 3 during the action stays 3.
                        if (dontActionPileForCounter != 0 ||
                            command.correspondCommandBlock.character.badStatusPiles[CharacterBase.badStatusMap["DONTACTION"]!!] <= 0)
                            command.correspondCommandBlock.character.badStatusPiles[CharacterBase.badStatusMap["DONTACTION"]!!]--
                    }
                }
            }else if(counter == 61) {
                phase.commandSnapFlag = true
            }else if(counter == 67){
                // Runs once per turn, in the cycle where commandSnapCount is 14, calling each
                // enemy's AI end-of-turn hook.
                if(phase.commandSnapCount == maxCommandCount - 1) {
                    //敵の先行入力処理は最後の行動直前に実行
                    for(elem in phase.parent.enemies){
                        elem.enemyAI.executeAtTurnEnd(phase)
                    }
                }
            }else if(counter == 68){

                // The index stops at 15, so re-entering counter 68 from an InstantActionState does
                // not advance it again.
                if(phase.commandSnapCount < maxCommandCount){
                    phase.commandSnapFlag = false
                    phase.commandSnapCount++
                }
                if(phase.commandSnapCount == maxCommandCount) {
                    // Turn-end actions run one at a time through InstantActionState with chain
                    // control on, each returning to counter 68 until the queue is empty.
                    if(phase.turnEndActionArray.size > 0){
                        phase.state = (
                            InstantActionState(counter,phase.turnEndActionArray[0],true))
                        phase.turnEndActionArray.removeIndex(0)
                        return
                    }
                    if(checkFriendsAllDead(phase)){
                        phase.parent.loseFlag = true
                        phase.state = LoseState()
                        return
                    }
                    // Reaching 0 remaining turns after the decrement is treated as a loss.
                    phase.parent.nowTurn--
                    if (phase.parent.nowTurn == 0) {
                        phase.parent.loseFlag = true
                        phase.state = LoseState()
                        return
                    }
                    for (elem in phase.parent.enemies) {
                        elem.commandCountOfTurn = elem.commandCount
                    }
                    //ポリシーのターン経過による削除も同内で実行
                    var average_LV = 0f
                    var added_count = 0
                    // Only party slots with a nonempty characterName count toward the average
                    // level.
                    for(elem in phase.parent.party.friendsArray){
                        if(elem.characterName != ""){
                            average_LV += elem.LV.toFloat()
                            added_count++
                        }
                    }
                    average_LV = average_LV / added_count
                    average_LV = MathUtils.log2(average_LV)
                    if(average_LV < 1)average_LV = 1f
                    // Example: an average level of 8 gives log2 = 3 and ceil(22.5) = 23 KP; any
                    // average below 2 is clamped to 1 and gives ceil(7.5) = 8 KP, and the total is
                    // then capped at 100.
                    var added_kp = MathUtils.ceil(average_LV * 7.5f)
                    phase.parent.KP += added_kp
                    if(phase.parent.KP > 100){
                        phase.parent.KP = 100
                    }
                    //ここで忘却の回復
                    cureOblivion(phase)
                    //counterポリシー関連の削除処理もここで
                    for(friends in phase.parent.party.friendsArray){
                        // Only policies whose delete condition is PDConditionByTurn are
                        // candidates, and each is removed when checkDeleteCondition returns true.
                        friends.counterForAnyActionPolicyArray.removeAll{
                            if(it.getDeleteCondition() !is PDConditionByTurn)return@removeAll false
                            it.getDeleteCondition().checkDeleteCondition()
                        }
                        friends.counterForAttackPolicyArray.removeAll{
                            if(it.getDeleteCondition() !is PDConditionByTurn)return@removeAll false
                            it.getDeleteCondition().checkDeleteCondition()
                        }
                    }
                    //後準備フェーズに移動
                    phase.parent.phase = PreparePhase(phase.parent,420)
                    phase.dispose()
                    return
                }
            }else if(counter == 69){
                // Back to 58 for the next command; the return skips the increment below.
                counter = 58
                return
            }

            //コマンドアニメーション処理
            if(counter in 65..68){
                // Moves the tower by -35.5·sin(22.5°·(counter-65)): 0 at 65, about -13.6 at 66,
                // -25.1 at 67 and -32.8 at 68.
                phase.commandTower.moveYBackArrow(-35.5f*
                        MathUtils.sinDeg(22.5f*(counter - 65)))
            }
            counter++
        }
    }
    private fun checkFriendsAllDead(phase: ExecutePhase): Boolean{
        // True when no friend has positive HP, including when friendsArray is empty.
        for (friends in phase.parent.party.friendsArray) {
            if (friends.HP > 0) return false
        }
        return true
    }
    private fun cureOblivion(phase:ExecutePhase){
        for(elem in phase.parent.party.friendsArray){
            // Only positive piles are counted down, so OBLIVION drops by one per turn and a zero
            // pile stays at zero.
            if(elem.badStatusPiles[CharacterBase.badStatusMap["OBLIVION"]!!] > 0){
                elem.badStatusPiles[CharacterBase.badStatusMap["OBLIVION"]!!]--
            }
        }
    }
}
