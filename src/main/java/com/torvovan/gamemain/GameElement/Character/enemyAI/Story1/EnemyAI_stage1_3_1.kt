/*
 * Chooses among 通常攻撃, かみつき and 烈風のサバンナクロー with one 0–100 roll, placing each at random. Once HP is
 * at or below half, a command whose commandCount is 1 is spent on スピードアップ instead. The class keeps
 * no state of its own, so each choice depends only on HP, commandCount and the roll. chooseTarget
 * sends the first two skills at a random party member and everything else at the first party
 * member.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_stage1_3_1(parent: Enemy): EnemyAIBase(parent) {

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
            val skill_name:String
            var place:Int = 0

            // The test is strict, so HP exactly half of HPBase goes to the lower branch.
            if (parent.HP > parent.HPBase*0.5f) {
                // Every branch below overwrites this with getPlaceRandom.
                place = 0
                    //ランダムに行動選択
                    val count = MathUtils.random(0, 100)
                    if (count in 0..24) {
                        skill_name = "通常攻撃"

                        //配置決定
                        place = getPlaceRandom(command_tower)

                    } else if (count in 25..49) {
                        skill_name = "かみつき"

                        //配置決定
                        place = getPlaceRandom(command_tower)
                    } else {
                        skill_name = "烈風のサバンナクロー"

                        //配置決定
                        place = getPlaceRandom(command_tower)
                    }
            }else{
                place = 0
                // Here commandCount 1 yields スピードアップ at place 0. Any other count rolls the same
                // table as the upper branch.
                if (parent.commandCount == 1){
                    //技決定
                    skill_name = "スピードアップ"
                }else{
                    //ランダムに行動選択
                    val count = MathUtils.random(0, 100)
                    if (count in 0..24) {
                        skill_name = "通常攻撃"

                        //配置決定
                        place = getPlaceRandom(command_tower)

                    } else if (count in 25..49) {
                        skill_name = "かみつき"

                        //配置決定
                        place = getPlaceRandom(command_tower)
                    } else {
                        skill_name = "烈風のサバンナクロー"

                        //配置決定
                        place = getPlaceRandom(command_tower)
                    }
                }
            }

            return Pair(skill_name, place)
        }

        override fun chooseTarget(skill_name: String): Friends {
            val targetFriends:Friends

            when(skill_name) {
                "通常攻撃" -> targetFriends = getTargetRandom()
                "かみつき" -> targetFriends = getTargetRandom()
                else ->{
                    // スピードアップ and 烈風のサバンナクロー end up here.
                    val battle_screen = parent.parent as BattleScreen
                    targetFriends = battle_screen.party.friendsArray[0]
                }
            }

            return targetFriends
        }

    }
