/*
 * Picks the next skill name and board place for this enemy on each chooseSkillAndPlace call, and
 * chooseTarget then maps that skill name to the friend it hits. skillCounter drives a six-call
 * cycle of four ordinary picks followed by two one-two strikes, after which it resets. Ordinary
 * picks use separate random tables for HP above 75% of HPBase, above 45%, and at or below 45%. In
 * the lowest phase a charge sets chargeFlag and chargedPlace, so the next ordinary call returns an
 * uppercut placed after the charged place.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI.Story1

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.badlogic.gdx.math.MathUtils

//敵メインの
//将軍バトル
class EnemyAI_stage1_6_1(parent: Enemy) : EnemyAIBase(parent) {

    /**
     * Place of the latest one-two strike; the second strike reads it to avoid the places next to
     * it.
     */
    private var oneTwoInsertedPlace = 0
    /**
     * Value on entry: 0..3 means an ordinary pick and 4 or 5 means a one-two strike.
     */
    private var skillCounter = 0
    /**
     * Place returned with 力を溜める; the following uppercut's range starts one past it.
     */
    private var chargedPlace = 0
    /**
     * Set by the charge and cleared by the next call that reaches the lowest-HP branch, which then
     * returns the uppercut.
     */
    private var chargeFlag = false

    override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {

        // Entry values 4 and 5 become 5 and 6, so calls 5 and 6 of a cycle that starts from 0 are
        // the one-two strikes.
        if(4 <= skillCounter && 5 >= skillCounter){
            //スキルカウントが4か5の時(ワンツーのタイミング)
            skillCounter++

            if(skillCounter==5){
                //一個目のワンツーの配置場所を選ぶ
                oneTwoInsertedPlace = getPlaceRandom(command_tower)
            }else if(skillCounter==6){
                //ワンツーの2個目の配置場所を選ぶ
                //ただし、一個前に選択した場所に対し±1の場所は選択しないようにする
                while(true){
                    // Redraws until the place is not directly next to the first strike; the same
                    // place is allowed.
                    val getTemp = getPlaceRandom(command_tower)
                    if(getTemp!=oneTwoInsertedPlace-1 && getTemp!=oneTwoInsertedPlace+1){
                        oneTwoInsertedPlace = getTemp
                        //スキルカウントをリセットする
                        skillCounter = 0
                        //whileループを抜ける
                        break
                    }
                }
            }

            // Both strikes return the same skill name; only the place differs.
            return Pair("伝家の宝刀ワンツー",oneTwoInsertedPlace)

        }else{
            //ワンツー以外のときの処理
            skillCounter++

            //HPが75%より多い、45%より多い、45%以下の3つのフェーズに分ける
            if(this.parent.HP > this.parent.HPBase*0.75f){
                //HPが75%より多い場合
                val rate = MathUtils.random(0,100)
                // MathUtils.random(0,100) includes both ends and when takes the first match, so
                // 0..40 gives 通常攻撃, 41..60 gives パンチ and 61..100 falls to else.
                return when(rate){
                    in 0 .. 40 -> Pair("通常攻撃",getPlaceRandom(command_tower))
                    in 40 .. 60 -> Pair("パンチ",getPlaceRandom(command_tower))
                    else->{
                        //攻撃力変化の回数が3かどうかで分岐する
                        if(this.parent.checkATKChangeCount(true)==3){
                            // When checkATKChangeCount(true) returns 3, パンチ is used instead of 気合.
                            return Pair("パンチ",getPlaceRandom(command_tower))

                        }else{
                            //気合
                            return Pair("気合",getPlaceRandom(command_tower))
                        }
                    }
                }
            }else if(this.parent.HP > this.parent.HPBase*0.45f){
                //HPが75%以下、45%より多い場合
                val rate = MathUtils.random(0,100)
                // 0..30 gives 体当たり, 31..70 gives 点穴 and 71..100 falls to else.
                return when(rate){
                    in 0 .. 30 -> Pair("体当たり",getPlaceRandom(command_tower))
                    in 30 .. 70 -> Pair("点穴",getPlaceRandom(command_tower))
                    else->{
                        //攻撃力変化の回数が3かどうかで分岐する
                        if(this.parent.checkATKChangeCount(true)==3){
                            return Pair("点穴",getPlaceRandom(command_tower))

                        }else{
                            //気合
                            return Pair("気合",getPlaceRandom(command_tower))
                        }
                    }
                }
            }else{
                //HPが45%以下の場合
                if(chargeFlag){
                    //力を溜めた次はクリティカルアッパー
                    chargeFlag = false
                    // Draws from chargedPlace+1 up to 14, so the uppercut lands after the charged
                    // place.
                    return Pair("クリティカルアッパー",getPlaceRandomLimitedRange(command_tower,chargedPlace+1,14))
                }else {
                    //一定確率で力を溜める
                    if(skillCounter<3 && this.parent.commandCountOfTurn==2 && MathUtils.random(0,100)>65){
                        // Needs skillCounter at 1 or 2, commandCountOfTurn at 2 and a roll of
                        // 66..100 (35 of 101 values); with the counter at most 2, the next call
                        // cannot be a one-two strike.
                        chargeFlag = true
                        // An upper bound of 13 keeps chargedPlace+1 within the uppercut's limit of
                        // 14.
                        chargedPlace = getPlaceRandomLimitedRange(command_tower,0,13)
                        return Pair("力を溜める",chargedPlace)
                    }else{
                        val rate = MathUtils.random(0,100)
                        // 0..30 gives 点穴, 31..70 gives 撹乱の陣 and the rest uses the same 点穴 or 気合
                        // check.
                        return when(rate){
                            in 0 .. 30 -> Pair("点穴",getPlaceRandom(command_tower))
                            in 30 .. 70 -> Pair("撹乱の陣",getPlaceRandom(command_tower))
                            else->{
                                //攻撃力変化の回数が3かどうかで分岐する
                                if(this.parent.checkATKChangeCount(true)==3){
                                    return Pair("点穴",getPlaceRandom(command_tower))

                                }else{
                                    //気合
                                    return Pair("気合",getPlaceRandom(command_tower))
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    override fun chooseTarget(skill_name: String): Friends {
        // 体当たり and クリティカルアッパー pass false to getTargetByHP and the one-two passes true.
        return when(skill_name){
            "パンチ"->this.getTargetRandom()
            "体当たり"->this.getTargetByHP(false)
            "点穴"->this.getTargetRandom()
            "通常攻撃"->this.getTargetRandom()
            "伝家の宝刀ワンツー"->this.getTargetByHP(true)
            "クリティカルアッパー"->this.getTargetByHP(false)
            else -> {
                // Any other name, such as 気合, 力を溜める or 撹乱の陣, targets friendsArray[0]; the cast
                // throws ClassCastException unless the parent's parent is a BattleScreen.
                val battle_screen = this.parent.parent as BattleScreen
                battle_screen.party.friendsArray[0]
            }
        }
    }

}
