/*
 * Picks this enemy's skill each turn and a target for each skill. The first turn always uses
 * "ミラクルキラキラソング"; later turns roll twice to choose between a normal attack, the song and stone
 * throwing. throwStoneCount persists across turns, so stone throws come at most twice in a row
 * before a normal attack resets the count. chooseTarget maps each skill name to a target:
 * getTargetByHP(false) for "投石", a random friend for "通常攻撃", and the first party member for any
 * other name.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Kotsume

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_kotsume_easy(parent:Enemy):EnemyAIBase(parent) {
    private var attackCounter = 0
    private var throwStoneCount = 0

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String,Int> {
        attackCounter++
        val result = when(attackCounter) {
            1 -> {Pair("ミラクルキラキラソング",0)}
            else -> {
                // The first roll sends 0..50 (51 of 101 values) to a second roll; 51..100 goes
                // straight to stones or a normal attack.
                var random = MathUtils.random(0,100)
                when(random) {
                    in 0..50 -> {
                        random = MathUtils.random(0,100)
                        when(random) {
                            in 0..50 -> Pair("通常攻撃",getPlaceRandom(command_tower))
                            else -> {
                                // Only when checkATKChangeCount(true) returns exactly 2 does this
                                // branch throw stones; otherwise the enemy sings.
                                if(parent.checkATKChangeCount(true) == 2) {
                                    chooseThrowStoneOrNormalAttack(command_tower)
                                } else {Pair("ミラクルキラキラソング",0)}
                            }
                        }
                    }
                    else -> {
                        chooseThrowStoneOrNormalAttack(command_tower)
                    }
                }
            }
        }

        return result
    }

    // Throws stones up to twice in a row, then falls back to a normal attack
    private fun chooseThrowStoneOrNormalAttack(command_tower: CommandTower_Prepare): Pair<String,Int> {
        return when {
            // Trace from 0: the first call makes the count 1 and throws, the second makes it 2 and
            // throws, and the third sees 2, resets to 0 and attacks normally.
            throwStoneCount < 2 -> {
                throwStoneCount++
                 when(throwStoneCount) {
                    else -> if(parent.HP>parent.HPBase*0.65f) {
                        Pair("投石",getPlaceRandom(command_tower))
                    } else {
                        Pair("投石$2",getPlaceRandom(command_tower))
                    }
                }
            }
            else -> {
                throwStoneCount = 0
                Pair("通常攻撃",getPlaceRandom(command_tower)) }
        }
    }
    /**
     * "投石$2" does not match "投石", so it falls to the else branch.
     */
    override fun chooseTarget(skill_name:String): Friends {
        return  when(skill_name) {
            "投石" -> {this.getTargetByHP(false)}
            "通常攻撃" -> {this.getTargetRandom()}
            else -> {
                val battle_screen = parent.parent as BattleScreen
                battle_screen.party.friendsArray[0]
            }
        }
    }

}
