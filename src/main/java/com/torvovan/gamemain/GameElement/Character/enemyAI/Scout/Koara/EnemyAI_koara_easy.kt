/*
 * Chooses this enemy's skill and place each turn, with a fixed skill on every third turn, and then
 * a target for that skill. attackCounter grows by one on each call to chooseSkillAndPlace, and its
 * value mod 3 sets the rhythm. On the other turns, two nested rolls out of 101 values each pick
 * the skill. Some of those picks depend on whether HP is at HPBase. chooseTarget maps each skill
 * name to a target, and names it does not list go to the first party member.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Koara

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_koara_easy(parent:Enemy):
    EnemyAIBase(parent){
    private var attackCounter:Int = 0

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        // The increment comes before the test, so calls 3, 6, 9 and so on return "ユーカリ地獄" at the
        // fixed place 14.
        attackCounter++
        return when(attackCounter % 3 == 0){
            true -> Pair("ユーカリ地獄",14)
            else -> {
                val rand_value = MathUtils.random(0,100)
                when(rand_value){
                    in 0..49 -> {
                        val rand_value = MathUtils.random(0,100)
                        // 0..24 covers 25 of 101 values, so "通常攻撃" comes out about 50/101 × 25/101
                        // ≈ 12% of the non-fixed turns.
                        when(rand_value){
                            in 0..24 -> Pair("通常攻撃", getPlaceRandom(command_tower))
                            else -> Pair("ユーカリスプレー", getPlaceRandom(command_tower))
                        }

                    }
                    else -> {
                        val rand_value = MathUtils.random(0,100)
                        when(rand_value){
                            in 0..49 -> Pair("爪", getPlaceRandom(command_tower))
                            else -> {
                                // At full HP the "パップ" branch falls back to "爪", so "パップ" is
                                // picked only when the enemy is hurt.
                                if(parent.HP == parent.HPBase){ Pair("爪", getPlaceRandom(command_tower)) }
                                else{ Pair("パップ", getPlaceRandom(command_tower)) }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun chooseTarget(skill_name: String): Friends {
        return when(skill_name){
            "ユーカリスプレー" -> getTargetNotBadStatus("ILLNESS")
            "通常攻撃" -> getTargetRandom()
            "爪" -> getTargetRandom()
            else -> {
                // Every unlisted name, including "ユーカリ地獄" and "パップ", targets friendsArray[0]. This
                // branch needs parent.parent to be a BattleScreen, or the cast throws.
                val battle_screen = parent.parent as BattleScreen
                battle_screen.party.friendsArray[0]
            }
        }
    }
}
