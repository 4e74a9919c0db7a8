/*
 * Picks this enemy's skill each turn from flags that are reset at turn end. A one-time "スピードアップ"
 * fires when HP drops below a threshold that depends on commandCount. Otherwise a roll chooses
 * between four skills, and the claw and the jump are limited by their flags. counterForAnyAction
 * records the latest friend who acted against the enemy, and the landing "サーバルジャンプ・落" reuses that
 * friend. executeAtTurnEnd queues the landing only when jumpExecuteFlag is set; this class never
 * sets it.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Serval

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Dummy
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Serval_Jump_End
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_serval_easy(parent:Enemy):EnemyAIBase(parent) {

    /**
     * Set when the claw is chosen and cleared at every turn end.
     */
    private var clawSetFlag = false
    /**
     * Cleared only when the landing is queued, so it can stay set across several turns.
     */
    private var jumpSetFlag = false
    private var speedUpFlag = false
    private var target:Friends? = null
    // When set, the jump finishes with a landing action at turn end
    var jumpExecuteFlag = false

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String,Int> {
        // With HPBase 100, HP 69 at commandCount 1 triggers the speed-up, while at commandCount 2
        // HP must be below 35.
        return if(!speedUpFlag && ((parent.HP < parent.HPBase * 0.7f && parent.commandCount == 1)
                    || (parent.HP < parent.HPBase * 0.35f && parent.commandCount == 2))) {
            speedUpFlag = true
            Pair("スピードアップ",0)
        } else {
            // 0..24, 25..49 and 50..74 each cover 25 of 101 values; the else branch gets 26.
            val rand_value = MathUtils.random(0,100)
            when (rand_value) {
                in 0..24 -> {
                    Pair("通常攻撃", getPlaceRandom(command_tower))
                }
                in 25..49 -> {
                    Pair("かみつき", getPlaceRandom(command_tower))
                }
                in 50..74 -> {
                    if (!clawSetFlag) {
                        clawSetFlag = true
                        Pair("烈風のサバンナクロー", getPlaceRandom(command_tower))
                    } else {
                        Pair("通常攻撃", getPlaceRandom(command_tower))
                    }
                }
                else -> {
                    // This return leaves the function directly and yields the same pair the outer
                    // expression would.
                    return if (!jumpSetFlag) {
                        jumpSetFlag = true
                        Pair("サーバルジャンプ", getPlaceRandom(command_tower))
                    } else {
                        Pair("通常攻撃", getPlaceRandom(command_tower))
                    }
                }
            }
        }
    }

    override fun chooseTarget(skill_name:String): Friends {

        return when(skill_name) {
            "サーバルジャンプ・落" -> {
                // A stored target is reused unless it is null or has HP at or below 0; a random
                // replacement is saved for later calls.
                if(target != null) {
                    if(target!!.HP <= 0) {
                        target = getTargetRandom()
                    }
                } else {
                    target = getTargetRandom()
                }
                return target!!
            }
            "かみつき" -> {getTargetRandom()}
            "通常攻撃" -> {getTargetRandom()}
            else -> {
                val battle_screen = parent.parent as BattleScreen
                return battle_screen.party.friendsArray[0]
            }
        }
    }

    override fun counterForAnyAction(phase: ExecutePhase, friends:Friends): String {
        // Every action overwrites the stored target, so the landing aims at the friend who acted
        // most recently.
        target = friends
        return ""
    }

    override fun executeAtTurnEnd(phase: ExecutePhase) {
        if(jumpExecuteFlag) {

            val dummy = CommandBlock_Dummy(phase.parent,parent)
            phase.turnEndActionArray.add(
                Action_Serval_Jump_End(
                    phase,
                    dummy
                )
            )
            jumpExecuteFlag = false
            // Until this reset, any later roll for the jump gives a normal attack instead.
            jumpSetFlag = false
        }
        // The speed-up can fire again on a later turn whenever the HP condition still holds.
        speedUpFlag = false
        clawSetFlag = false
    }

}
