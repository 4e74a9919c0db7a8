/*
 * Runs a one-hit claw attack whose damage, slash effect and sound all happen on the first update,
 * after which it waits out 30 frames before teardown. When built with counterTarget, it strikes
 * that character instead of the chosen target. When the executor is an Enemy run by
 * EnemyAI_fennek_easy, the hit also tries to apply a status.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_claw
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Fennek.EnemyAI_fennek_easy
import com.torvovan.gamemain.ResourceManager

class Action_Claw(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false, private val counterTarget: CharacterBase? = null) : ActionBase(
        parent, command_block, counterFlag){

    private var effectX = 0f
    private var effectY = 0f

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = "爪"
    }

    override fun setEffectPosition() {
        if(executor is Enemy){
            effectX = numberX
            effectY = numberY - 80f
        } else {
            effectX = numberX
            effectY = numberY + 50f
            // A non-Enemy claw asks for target selection only when it is not a counter.
            if (!counterFlag) {
                needSelectingTargetFlag = true
            }
        }
    }

    override fun update() {
        if(counter == 0){

            // A counter retargets at the moment of the hit, overwriting target and the positions
            // set by setEffectPosition. The damage number goes at the counter target's y minus 200
            // and the slash at y minus 150, both at that character's own x.
            if (counterTarget != null) {
                target = counterTarget
                numberX = counterTarget.x
                numberY = counterTarget.y - 200f
                effectX = counterTarget.x
                effectY = counterTarget.y - 150f
            }

            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)

            if(any_action_checked && attack_checked){

                calcDamage(numberX, numberY, target, 1.1f)

                val claw = EF_claw("SLASH_YELLOW", effectX, effectY, 90f, 3f, 50f)
                EffectManager.createEffect(claw, EffectManager.EffectLayer.TOP)

                // Only for this AI does the hit also call judgeBadStatusHit with "DONTACTION",
                // 0.25f and 1, and only after damage has been applied.
                if(executor is Enemy && executor.enemyAI is EnemyAI_fennek_easy){
                    //ステータスの付与
                    target.judgeBadStatusHit("DONTACTION", 0.25f, 1)
                }

                //SE
                ResourceManager.playSE("SCRABBLE")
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
