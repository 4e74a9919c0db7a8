/*
 * Runs a single-target attack that deals damage at a configurable rate and then records a DEF
 * change by appending an entry to the target's DEFChangeRates. Everything happens on the first
 * update, where both counter checks gate the damage, effects, status entry and sounds together.
 * The action then counts to 30 and tears down.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.Battle.System.EF_buf_debuf_mark
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager

class Action_DEFDownAttack(
    parent: ExecutePhase,
    command_block: CommandBlock_Base,
    counterFlag: Boolean = false,
    private val damageRate:Float = 1f): ActionBase(parent, command_block, counterFlag) {

    /**
     * Declared above the init block, so it already holds the command block's name when init runs
     * commonSetUp. The name this action reports is therefore whatever the command block carries.
     */
    private val skillNameOuter:String = commandBlock.skillName
    private var effectY = 0f

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = skillNameOuter
    }

    override fun setEffectPosition() {
        if(executor is Enemy){
            effectY = numberY + 50f
        }else{
            effectY = numberY + 200f
            //フレンズの場合のみ対象選択
            needSelectingTargetFlag = true
        }
    }

    override fun update() {
        if(counter == 0){

            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)

            if(any_action_checked && attack_checked){

                //ダメージ計算
                calcDamage(numberX, numberY, target, damageRate)

                //エフェクトを生成
                val mark = EF_buf_debuf_mark(numberX, numberY+150f, EF_buf_debuf_mark.Status.DEF, false)
                EffectManager.createEffect(mark, EffectManager.EffectLayer.TOP)
                val attack_effect = EF_attack_effect(numberX, effectY, 1f)
                EffectManager.createEffect(attack_effect, EffectManager.EffectLayer.TOP)

                //ステータスの付与
                val pair = MutablePair(0.75f, 3)
                // Each successful hit adds a new pair without checking for existing ones, so
                // repeated uses stack entries in the list.
                target.DEFChangeRates.add(pair)

                //SE
                ResourceManager.playSE("STAMP")
                ResourceManager.playSE("STATUS_DOWN")
            }
        }

        if(counter < 30){
            counter++
        }else{
            //完了処理
            commonTearDown()
        }
    }
}
