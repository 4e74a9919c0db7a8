/*
 * An instant skill that does all of its work on frame 0 and then waits until counter passes 30
 * before tearing down. It does not use a target array; instead it reads parent.parent.enemies and
 * parent.parent.party.friendsArray directly. Every living, named enemy gets a hit effect and a ×1
 * attack, provided both counter checks pass. Every living, named friend is then healed, with a
 * larger multiplier when the executor's attribute match against that friend is "RESIST". One
 * "SCRABBLE" sound and one "HEAL" sound are played for the whole action, not one per character.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class Action_Araisan_Agressive_Healer(parent_arg:ExecutePhase, command_block_arg: CommandBlock_Base, counterFlag: Boolean = false): ActionBase(parent_arg, command_block_arg,counterFlag) {


    init{
        multiTargetFlag = true
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = "アグレッシブヒーラー"
    }

    override fun setEffectPosition() {
    }

    override fun update() {
        //攻撃ルーチン
        if(counter == 0){
            //敵すべてに攻撃
            val enemy_array = parent.parent.enemies
            for(elem in enemy_array){
                if(elem.characterName != "" && elem.HP > 0){
                    // The enemy's own position is used for the hit effect, and the damage number
                    // is shown 200 above it.
                    val x = elem.x
                    val y = elem.y
                    //エフェクト
                    EffectManager.createEffect(EF_attack_effect(x, y, 1f), EffectManager.EffectLayer.TOP)
                    //ダメージ計算
                    val any_action_checked = checkCounterForAnyAction(elem)
                    // Both checks are evaluated before they are combined, so each one runs even
                    // when the other fails.
                    val attack_checked = checkCounterForAttack(elem)
                    if(any_action_checked && attack_checked) {
                        calcDamage(x, y - 200f, elem, 1f)
                    }
                }
            }

            ResourceManager.playSE("SCRABBLE")
            //味方全員に回復
            val friends_array = parent.parent.party.friendsArray
            for(elem in friends_array){
                if(elem.characterName != "" && elem.HP > 0) {
                    // Heal numbers are placed per party slot: for id 1 that is x = 588, y = 225.
                    var x = 228f + 360f * elem.id
                    var y = 225f
                    // The multiplier is 1.25 when judgeAttributeSuit returns "RESIST", and 1
                    // otherwise.
                    calcHeal(x, y, elem, if (executor.judgeAttributeSuit(elem) == "RESIST") 1.25f else 1f)

                    // The light particles are centred 13 px left of the heal number, at 215 + 360
                    // × id.
                    x = 215f + 360f * elem.id
                    // Each of the 25 lights gets a random position inside a 200 × 200 square
                    // around (x, y).
                    for (i in 1..25) EffectManager.createEffect(EF_effect_light(MathUtils.random(x - 100f, x + 100f), MathUtils.random(y - 100f, y + 100f), 10f, 20f, 1, 20, 0f, 0f, 1f), EffectManager.EffectLayer.TOP)
                }
            }
            // This plays once after the loop, even if no friend was alive to heal.
            ResourceManager.playSE("HEAL")
        }

        //行動終了判定
        if(counter < 30) counter++
        else commonTearDown()
    }
}
