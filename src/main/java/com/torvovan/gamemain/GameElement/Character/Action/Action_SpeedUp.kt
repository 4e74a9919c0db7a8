/*
 * Self buff that plays a speed-up effect drawn with the executor's texture. After 90 updates it
 * raises the executor's commandCount by one and tears down.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_speedUp
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Friends

class Action_SpeedUp(parent: ExecutePhase, command_block: CommandBlock_Base, counterFlag:Boolean = false) : ActionBase(parent, command_block, counterFlag) {
    init{
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    private var effectX = 0f
    private var effectY = 0f

    override fun setSkillName() {
        skillName = "スピードアップ"
    }

    override fun setEffectPosition() {
        // Only non-friend executors get an effect position, 256 less than the executor's own x and
        // y.
        if(executor !is Friends) {
            effectX = executor.x - 256f
            effectY = executor.y - 256f
        }
    }

    override fun update() {
        if(counter == 0){
            EffectManager.createEffect(EF_speedUp(effectX, effectY, executor.textureKey), EffectManager.EffectLayer.TOP)
        }
        // The count rises and teardown runs in the same update, the 91st. The counter++ below
        // still runs, moving counter past 90, so this block cannot repeat.
        if(counter == 90){
            executor.commandCount++
            commonTearDown()
        }
        counter++
    }
}
