/*
 * Plays a damage-free move: a push effect at frame 0, then at frame 30 it sets jumpExecuteFlag on
 * an EnemyAI_serval_easy controller and tears the action down.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_push
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Serval.EnemyAI_serval_easy

class Action_Serval_Jump_Start(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag: Boolean = false) : ActionBase(parent, command_block, counterFlag) {

    init {
        multiTargetFlag = false
        consumePoint = 0

        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "サーバルジャンプ・跳"
    }

    override fun setEffectPosition(){
        // For Friends executors, effectX and effectY keep their 0 defaults, so the effect is drawn
        // at the origin.
        if(executor !is Friends){
            effectX = executor.x
            effectY = executor.y
        }
    }

    override fun update() {
        if (counter == 0) {
            EffectManager.createEffect(EF_push(effectX, effectY, 25f, 0.1f, 0.8f, 2f, 40f,
                    180f, "PUSH_YELLOW"),
                    EffectManager.EffectLayer.MIDDLE)
        } else if (counter == 30) {
            // A non-enemy executor or any other AI type leaves no flag changed, yet teardown still
            // runs.
            val enemyAI = ((executor as? Enemy)?.enemyAI)
            if (enemyAI is EnemyAI_serval_easy) {
                enemyAI.jumpExecuteFlag = true
            }
            commonTearDown()
        }

        // The counter increments even on the teardown frame, unlike the sibling actions that stop
        // at 30.
        ++counter
    }

    private var effectX = 0f
    private var effectY = 0f
}
