/*
 * Drives an enemy that opens with one fixed skill, then splits between 通常攻撃 and 大胆不敵トリッククロー at
 * random. counterForAnyAction stores whoever acted last as target, and chooseTarget reads it for
 * the claw skills, so that hook must run before those skills pick a target. counterForAttack
 * either queues a counter claw or turns the hit into a miss, depending on HP.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Dummy
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Action.Action_Claw
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_stage1_2_1(parent: Enemy): EnemyAIBase(parent) {
    /**
     * Goes from 0 to 1 on the first choice and never changes again, so the opening skill is used
     * once per enemy.
     */
    private var attackCounter:Int = 0
    private lateinit var target: Friends

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        val skill_name:String
        var place:Int = 0

        //技選択
        if (attackCounter == 0){
            attackCounter++

            //配置決定
            place = 0

            skill_name = "余裕綽々の見切り"
        }else{
            // Roughly half of rolls take 通常攻撃 with a random place; the rest take the claw skill at
            // a fixed place.
            if (MathUtils.random(0f,1f) <= 0.5f) {
                //配置決定
                place = getPlaceRandom(command_tower)

                //技決定
                skill_name = "通常攻撃"
            }else{
                skill_name = "大胆不敵トリッククロー"
                place = 14
            }
        }

        return Pair(skill_name, place)
    }

    override fun chooseTarget(skill_name: String): Friends {
        val targetFriends:Friends

        when(skill_name) {
            "通常攻撃" -> targetFriends = getTargetRandom()
            "爪" -> targetFriends = target
            "大胆不敵トリッククロー" ->{
                targetFriends = target
            }
            else ->{
                val battle_screen = parent.parent as BattleScreen
                targetFriends = battle_screen.party.friendsArray[0]
            }
        }

        return targetFriends
    }

    override fun counterForAnyAction(phase: ExecutePhase, friends: Friends):String {
        //行動してきた相手にターゲット入れ替え
        target = friends

        // The empty string means no reaction result; only the stored target changes.
        return ""
    }

    override fun counterForAttack(phase: ExecutePhase, friends: Friends, own_target_flag: Boolean):String {
        var result = ""

        // At or below 70% HP, for example HP 70 of HPBase 100, a 25% roll queues an Action_Claw
        // built on a dummy command block. The attack still lands because result stays empty.
        if (parent.HP <= parent.HPBase*0.7f){
            //確率25%でカウンター仕掛ける
            val randomValue = MathUtils.random(0f, 1f)
            if (randomValue <= 0.25f){
                val command_block = CommandBlock_Dummy(phase.parent, parent)
                val action_counter = Action_Claw(phase, command_block, true)
                phase.counterActionArray.add(action_counter)
            }
        }else{
            //チェインが無ければ回避
            if (phase.chain <= 0)
                result = "MISS"
        }

        return result
    }

}
