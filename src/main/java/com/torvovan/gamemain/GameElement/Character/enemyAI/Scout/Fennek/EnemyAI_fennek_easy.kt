/*
 * Drives this enemy's turns and its reactions to the party. The first turn is always "余裕綽々の見切り" at
 * place 0, and later turns are nested random picks. counterForAnyAction stores the acting Friends
 * in target, and chooseTarget returns that stored value for "爪". The else branch of chooseTarget
 * overwrites target with the first party member. target is lateinit, so asking for "爪" before
 * either of these writes throws.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Fennek

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Dummy
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Action.Action_Claw
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_fennek_easy(parent:Enemy):
    EnemyAIBase(parent){
    private lateinit var target:Friends
    private var attackCounter:Int = 0

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare):Pair<String, Int>{
        // attackCounter only ever moves from 0 to 1 and is never reset, so the opening skill is
        // chosen on the first call only.
        return when(attackCounter == 0){
            true -> {
                attackCounter++
                Pair("余裕綽々の見切り",0)
            }
            else -> {
                val rand_value = MathUtils.random(0,100)
                when(rand_value){
                    in 0..50 -> Pair("通常攻撃", getPlaceRandom(command_tower))
                    else -> {
                        // The second roll splits again, so "大胆不敵トリッククロー" comes out about 50/101 ×
                        // 51/101 ≈ 25% of the time after the first turn.
                        val rand_value = MathUtils.random(0,100)
                        when(rand_value) {
                            in 0..50 -> Pair("大胆不敵トリッククロー", getPlaceRandom(command_tower))
                            else -> Pair("乱れサプライズクロー", getPlaceRandom(command_tower))
                        }
                    }
                }
            }
        }
    }
    override fun chooseTarget(skill_name: String): Friends {
        return when(skill_name){
            "爪" -> target
            "通常攻撃" -> getTargetRandom()
            "大胆不敵トリッククロー" -> getTargetRandom()
            else -> {
                val battle_screen = parent.parent as BattleScreen
                // Names like "余裕綽々の見切り" and "乱れサプライズクロー" also replace the stored target, so a
                // later "爪" hits friendsArray[0] unless counterForAnyAction sets target again.
                target = battle_screen.party.friendsArray[0]
                target
            }
        }
    }
    override fun counterForAnyAction(phase: ExecutePhase, friends: Friends):String{
        target = friends
        return ""
    }
    override fun counterForAttack(phase: ExecutePhase, friends: Friends, own_target_flag:Boolean):String{
        // With HPBase 80, this branch runs only at an HP of 40 or lower.
        if(parent.HP <= parent.HPBase*0.5f){
            val check = MathUtils.random(0f,1f)
            when{
                check <= 0.5f -> {
                    // Builds a dummy command from phase.parent and this enemy so that an
                    // Action_Claw can be added to the phase's counter actions.
                    val command_dummy = CommandBlock_Dummy(phase.parent,parent)
                    phase.counterActionArray.add(Action_Claw(phase,command_dummy, true))
                }
            }
        }else{
           when{
               // Above half HP, the enemy answers "MISS" only when phase.chain is 1 or lower;
               // otherwise it returns an empty string.
               phase.chain <= 1 -> return "MISS"
           }
        }
        return ""
    }
}
