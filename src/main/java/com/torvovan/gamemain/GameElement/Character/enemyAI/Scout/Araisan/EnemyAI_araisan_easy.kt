/*
 * Chooses, by random rolls, which skill and place this enemy uses on its turn, and then which
 * member of the party the chosen skill hits. chooseSkillAndPlace either decides on its own or
 * hands off to chooseRushOrHeal. chooseRushOrHeal keeps rushCounter between calls, so its answers
 * alternate from one call to the next. chooseTarget matches the skill name string exactly, so
 * these names must stay in step with the ones chooseSkillAndPlace returns.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Araisan

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_araisan_easy(parent:Enemy):
    EnemyAIBase(parent){
    private var rushCounter:Int = 0

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        // MathUtils.random(0,100) includes both ends, so 0..50 covers 51 of 101 values, a little
        // over half.
        val rand_value = MathUtils.random(0,100)
        return when(rand_value){
            in 0..50 ->  Pair("通常攻撃",getPlaceRandom(command_tower))
            else -> { // rand_value in 51..100
                val rand_value = MathUtils.random(0,100)
                when(rand_value){
                    in 0..50 -> chooseRushOrHeal(command_tower)
                    else -> {
                        // At full HP this branch always hands off to chooseRushOrHeal, so
                        // "マジカルウォーターハンド" is picked here only when the enemy is already hurt.
                        if(parent.HP == parent.HPBase){chooseRushOrHeal(command_tower)}
                        else{Pair("マジカルウォーターハンド",getPlaceRandom(command_tower)) }
                    }
                }
            }
        }
    }

    private fun chooseRushOrHeal(command_tower: CommandTower_Prepare): Pair<String, Int> {
        // rushCounter goes 0 to 1 and then back to 0, so the first call picks a "体当たり" form, the
        // next call picks the follow-up, and the cycle repeats.
        return when(rushCounter == 0){
            true -> {
                rushCounter++
                if (parent.HP > parent.HPBase*0.5f) {Pair("体当たり", getPlaceRandom(command_tower))}
                else {Pair("体当たり\$2", getPlaceRandom(command_tower))}
            }
            else -> {
                rushCounter = 0
                if (parent.HP == parent.HPBase) {Pair("通常攻撃", getPlaceRandom(command_tower))}
                else {Pair("マジカルウォーターハンド", getPlaceRandom(command_tower))}
            }
        }
    }

    override fun chooseTarget(skill_name: String): Friends {
        return when(skill_name){
            "通常攻撃" -> getTargetRandom()
            "体当たり" -> getTargetRandom()
            else -> (parent.parent as BattleScreen).party.friendsArray[0]
        }
    }
}
