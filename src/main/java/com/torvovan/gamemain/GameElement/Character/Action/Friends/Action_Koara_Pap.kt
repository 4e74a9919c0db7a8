/*
 * Single-target heal whose strength and effect placement depend on whether the executor is an
 * Enemy or a Friends. init clears enemyTargetFlag and fixes what it can of the effect position.
 * For a Friends executor, effectX is only computed in update from target.id. Everything happens on
 * the first update call, and commonTearDown runs once counter reaches 30.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

//パップ(回復)
class Action_Koara_Pap(_parent: ExecutePhase, _command_block: CommandBlock_Base, _counterFlag: Boolean = false): ActionBase(_parent, _command_block, _counterFlag){

    private var effectX = 0f
    private var effectY = 0f

    init {
        enemyTargetFlag = false
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }
    override fun setSkillName(){ skillName = "パップ" }

    override fun setEffectPosition(){
        // An Enemy's light is centred on the executor. A non-Enemy executor gets a fixed y of 225
        // and must select a target.
        if(executor is Enemy) {effectX = executor.x; effectY = executor.y}
        else                  {effectY = 225f; needSelectingTargetFlag = true}
    }

    override fun update(){
        if(counter == 0){
            if(executor is Friends){
                // Places the light over the target's slot: target.id 1 gives 240 + 360 - 25 = 575.
                effectX = 240f + 360f*target.id - 25f
                calcHeal(numberX, numberY, target, 1f)
                //ステイタス異常を解除する。
                var ill_id = CharacterBase.badStatusMap["ILLNESS"]
                // Removes one ILLNESS stack only when there is at least one, so the pile never
                // goes negative. The !! throws if badStatusMap has no ILLNESS key.
                if(target.badStatusPiles[ill_id!!] > 0){target.badStatusPiles[ill_id]--}
            }else{calcHeal(executor.x, numberY, target, 1.75f)}

            repeat(50){
                // Fifty light particles are scattered within 100 units of the effect point on each
                // axis.
                EffectManager.createEffect(EF_effect_light(MathUtils.random(effectX-100f,effectX+100f),MathUtils.random(effectY-100f,effectY+100f),10f,20f,1,20,.0f, 1f,.0f), EffectManager.EffectLayer.TOP)
            }

            ResourceManager.playSE("HEAL")
        }

        if(counter < 30){counter++}
        else{
            commonTearDown()
        }
    }


}
