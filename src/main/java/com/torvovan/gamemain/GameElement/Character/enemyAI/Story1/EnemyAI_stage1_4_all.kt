/*
 * Picks a skill by fixed priority. When the screen's deletedEnemyCount is exactly 2 it uses
 * サンドスタードレイン at place 0. Otherwise it uses 融合 at HP 80 or less, and failing that flips a coin
 * between 通常攻撃 and 突進. The last three aim at getTargetWeakAttribute's pick, while サンドスタードレイン goes
 * to the first party member.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_stage1_4_all(parent: Enemy): EnemyAIBase(parent) {

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        val skill_name:String
        val place:Int
        val battle_screen = parent.parent as BattleScreen

        // Checked first, so it overrides the HP rule. Counts of 1 or 3 skip it.
        if (battle_screen.deletedEnemyCount == 2){
            place = 0
            skill_name = "サンドスタードレイン"

        }else if (parent.HP <= 80){
            place = getPlaceRandom(command_tower)
            skill_name = "融合"
        }else if (MathUtils.random(0f, 1f) < 0.5f){
            //配置決定
            place = getPlaceRandom(command_tower)

            //技決定
            skill_name = "通常攻撃"
        }else{
            //配置決定
            place = getPlaceRandom(command_tower)

            //技決定
            skill_name = "突進"
        }

        return Pair(skill_name, place)
    }

    override fun chooseTarget(skill_name: String): Friends {
        val targetFriends:Friends

        when(skill_name) {
            "通常攻撃" -> targetFriends = getTargetWeakAttribute()
            "突進" -> targetFriends = getTargetWeakAttribute()
            "融合" -> targetFriends = getTargetWeakAttribute()
            else ->{
                val battle_screen = parent.parent as BattleScreen
                targetFriends = battle_screen.party.friendsArray[0]
            }
        }

        return targetFriends
    }

}
