/*
 * Controls an enemy whose first instance spawns a copy of itself as an extra enemy when built.
 * Each turn its first skill is 光合成, because executeAtTurnEnd clears sunLightFlag. After that,
 * every third choice is 報復のシンパサイザー, and the others come from two chained random rolls, with
 * オートファジー only above 30% HP. chooseTarget aims two skills at getTargetByHP(false), 通常攻撃 at a
 * random member, and the rest at the first party member.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

class EnemyAI_stage1_5_1(parent: Enemy): EnemyAIBase(parent) {

    /**
     * Becomes true once 光合成 has been chosen this turn; only executeAtTurnEnd resets it.
     */
    private var sunLightFlag = false
    /**
     * Not reset at turn end, so the count carries across turns. After 光合成, two random picks raise
     * it to 2, then the next call takes 報復のシンパサイザー and sets it back to 0.
     */
    private var attackCounter = 0

    /**
     * createdEnemyCount is raised before addClone runs, so any AI built while making the clone
     * already sees 1 and does not clone again.
     */
    init {
        //最初の一体だけ自分の複製を取り巻きとして作る
        val screen = parent.parent
        // Enemies built under any other parent skip cloning.
        if (screen is BattleScreen){
            if (screen.createdEnemyCount < 1) {
                screen.createdEnemyCount++

                addClone()
            }
        }
    }

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        val skill_name:String
        var place:Int = 0

        //技選択
        if (sunLightFlag == false) {
            sunLightFlag = true

            //配置決定
            place = getPlaceRandom(command_tower)

            skill_name = "光合成"
        } else if (attackCounter == 2) {
            attackCounter = 0

            //配置決定
            place = getPlaceRandom(command_tower)

            skill_name = "報復のシンパサイザー"
        } else {
            attackCounter++

            val count = MathUtils.random(0, 100)
            // 51..100 is 50 of the 101 outcomes of an inclusive 0–100 roll, so slightly under half
            // take this branch.
            if (count !in 0..50){
                val count_child = MathUtils.random(0, 100)
                // 71..100 is 30 of 101 outcomes, so about 30% of this branch becomes ユーグレナゲイズ.
                if (count_child !in 0..70){
                    skill_name = "ユーグレナゲイズ"

                    //決定場所
                    place = getPlaceRandom(command_tower)
                }else{
                    skill_name = "鞭毛ムチ"

                    //決定場所
                    place = getPlaceRandom(command_tower)
                }
            }else{
                val count_child = MathUtils.random(0, 100)
                if (count_child !in 0..70){
                    // The threshold is truncated to an Int. With HPBase 200 it is 60, so HP 61
                    // uses オートファジー and HP 60 falls back to ユーグレナゲイズ.
                    if (parent.HP > (parent.HPBase*0.3f).toInt()){
                        skill_name = "オートファジー"

                        //決定場所
                        place = getPlaceRandom(command_tower)
                    }else{
                        skill_name = "ユーグレナゲイズ"

                        //決定場所
                        place = getPlaceRandom(command_tower)
                    }
                }else{
                    skill_name = "通常攻撃"

                    //決定場所
                    place = getPlaceRandom(command_tower)
                }
            }
        }

        return Pair(skill_name, place)
    }

    override fun chooseTarget(skill_name: String): Friends {
        val targetFriends:Friends

        when(skill_name) {
            "鞭毛ムチ" -> targetFriends = getTargetByHP(false)
            "報復のシンパサイザー" -> targetFriends = getTargetByHP(false)
            "通常攻撃" -> targetFriends = getTargetRandom()
            else ->{
                // 光合成, ユーグレナゲイズ and オートファジー have no case, so they target the first party member.
                val battle_screen = parent.parent as BattleScreen
                targetFriends = battle_screen.party.friendsArray[0]
            }
        }

        return targetFriends
    }

    override fun executeAtTurnEnd(phase: ExecutePhase) {
        //ターンが終わったら光合成クールタイム抜ける
        sunLightFlag = false
    }

    private fun addClone(){
        val battle_screen = parent.parent as BattleScreen

        //ボスコピーして取り巻きにする
        val clone = Enemy(battle_screen,"texts/enemy_data/story/chapter1/stage1_5_1.csv",120, 1,  DisplayManager.width*0.66f, DisplayManager.height*0.65f)
        // The clone is appended straight to the screen's enemy list, at a position given as
        // fractions of the display size.
        battle_screen.enemies.add(clone)
    }

}
