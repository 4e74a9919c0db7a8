/*
 * Picks this enemy's skills and targets, and adds a counterattack. The first turn always uses
 * "威嚇"; later turns choose between "防御" and "威嚇" at random, and both target the first party
 * member. When the enemy is hit while below half HP, counterForAttack stores the attacker and
 * queues an Action_Claw counter. chooseTarget then returns that stored attacker for "爪", so the
 * counter must run before "爪" is resolved, because target is lateinit.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Koarikui

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Dummy
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Action.Action_Claw
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_koarikui_easy(parent:Enemy):EnemyAIBase(parent) {
    private var attackCounter = 0
    // Set by the counter attack before the claw action picks its target
    private lateinit var target: Friends

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String,Int> {
        // attackCounter is never reset, so only the very first call takes the fixed "威嚇" branch.
        attackCounter++
        val result = when(attackCounter) {
            1 -> {Pair("威嚇",0)}
            else -> {
                // MathUtils.random(0,100) includes both ends, giving 101 values; 0..50 covers 51
                // of them, so "防御" wins slightly more than half the time.
                val rand_velue = MathUtils.random(0,100)
                when(rand_velue) {
                    in 0..50 -> Pair("防御",0)
                    else -> Pair("威嚇",0)
                }
            }
        }

        return result
    }
    override fun chooseTarget(skill_name:String): Friends {
        val target =  when(skill_name) {
            "爪" -> {this.target}
            else -> {
                // The cast assumes this enemy's parent is the BattleScreen and throws otherwise.
                val battle_screen = parent.parent as BattleScreen
                battle_screen.party.friendsArray[0]
            }
        }
        return target
    }

    override fun counterForAttack(phase: ExecutePhase,friends:Friends,own_target_flag:Boolean): String {

        // With HPBase 100, HP 49 triggers the counter but HP 50 does not, because the comparison
        // is strict.
        if(parent.HP<parent.HPBase*0.5f) {
            target = friends
            // Gives Action_Claw a command block tied to this enemy, so the claw can be queued
            // outside the prepared command order.
            val dummy = CommandBlock_Dummy(phase.parent,parent)
            phase.counterActionArray.add(
                Action_Claw(
                    phase,
                    dummy,
                    true
                )
            )
        }
        // Returns an empty string whether or not a counter was queued.
        return ""

    }

}
