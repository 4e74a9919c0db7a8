/*
 * Chooses this enemy's skill and target for each command. While HP is above 65% of HPBase it only
 * uses 通常攻撃. At or below that it loops through a three-skill cycle held in attackCounter, always
 * with a random placement.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase

class EnemyAI_stage1_1_1(parent: Enemy): EnemyAIBase(parent) {
    /**
     * Position in the low-HP cycle. It persists between calls and only moves once HP has dropped,
     * so the cycle resumes where it last stopped.
     */
    private var attackCounter:Int = 0

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        val skill_name:String
        val place:Int

        // The test is strict: with HPBase 100, HP 66 keeps 通常攻撃 while HP 65 enters the cycle.
        if (parent.HP > parent.HPBase*0.65f){
            //配置決定
            place = getPlaceRandom(command_tower)

            //技決定
            skill_name = "通常攻撃"
        }else{
            //配置決定
            place = getPlaceRandom(command_tower)

            when (attackCounter) {
                0 -> {
                    attackCounter = 1
                    skill_name = "力を溜める"
                }
                1 -> {
                    attackCounter = 2
                    skill_name = "体当たり"
                }
                2 -> {
                    attackCounter = 0
                    skill_name = "通常攻撃"
                }
                else -> {
                    // attackCounter is only ever set to 0, 1 or 2 here, so this branch is not
                    // reached.
                    throw Exception("Illegal Count!!")
                }
            }
        }

        return Pair(skill_name, place)
    }

    override fun chooseTarget(skill_name: String): Friends {
        val targetFriends:Friends

        when(skill_name) {
            "通常攻撃" -> targetFriends = getTargetRandom()
            "体当たり" -> targetFriends = getTargetRandom()
            else ->{
                // Skills with no listed case, such as 力を溜める, go to the first party member. This
                // assumes the enemy's parent is a BattleScreen.
                val battle_screen = parent.parent as BattleScreen
                targetFriends = battle_screen.party.friendsArray[0]
            }
        }

        return targetFriends
    }

}
