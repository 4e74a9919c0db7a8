/*
 * A self-buff. Frame 0 plays a sound and draws two cross lights beside the executor. At frame 45,
 * a Friends executor gets a CP_fennek_mikiri counter-for-attack policy bound to the battle
 * (parent.parent) and deleted by PDConditionByTurn(3). Enemy executors get only the visuals.
 * setEffectPosition computes the light positions once during init, from the party slot for friends
 * or from the executor's own coordinates otherwise.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_cross_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy.CP_fennek_mikiri
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PDConditionByTurn
import com.torvovan.gamemain.ResourceManager

class Action_Fennek_Mikiri(parent_arg: ExecutePhase, command_block_arg: CommandBlock_Base, counterFlag: Boolean = false): ActionBase(parent_arg, command_block_arg,counterFlag) {

    private var effectLeftX = 0f
    private var effectRightX = 0f
    private var effectY = 0f

    init{
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = "余裕綽々の見切り"
    }

    override fun setEffectPosition() {
        if (executor is Friends) {
            // The slot centre is 228 + 360 × id; for id 1 the lights sit at 528 and 568, with y =
            // 232.5.
            val base_x = 228f + 360f * executor.id
            effectLeftX = base_x - 60f
            effectRightX = base_x - 20f
            effectY = 232.5f
        }
        //エネミーの場合は自らの座標
        else {
            effectLeftX = executor.x - 65f
            effectRightX = executor.x - 10f
            effectY = executor.y + 40f
        }
    }

    override fun update() {
        if(counter == 0) {
            ResourceManager.playSE("PIRO")
            EffectManager.createEffect(EF_cross_light(effectLeftX, effectY), EffectManager.EffectLayer.TOP)
            EffectManager.createEffect(EF_cross_light(effectRightX, effectY), EffectManager.EffectLayer.TOP)
        }

        if(counter == 45){
            //カウンターポリシー追加
            if(executor is Friends) {
                // Any existing instance is removed first so the policy never stacks; casting the
                // skill again replaces the old policy with a new one.
                executor.counterForAttackPolicyArray.removeAll { it is CP_fennek_mikiri }
                executor.counterForAttackPolicyArray.add(CP_fennek_mikiri(parent.parent, PDConditionByTurn(3)))
            }
            // Teardown happens at frame 45 without any trailing wait, and counter is still
            // incremented afterwards.
            commonTearDown()
        }
        counter++
    }
}
