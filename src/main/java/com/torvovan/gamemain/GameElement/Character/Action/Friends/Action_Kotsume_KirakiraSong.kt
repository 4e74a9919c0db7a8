/*
 * Single-target attack buff that plays a song animation and applies the buff at frame 120. init
 * clears enemyTargetFlag and sets the effect position. update plays the HEAL sound at 0, spawns
 * notes and sparkles every third frame from 0 to 89, applies the ATK change at 120, and calls
 * commonTearDown once counter reaches 180. A Friends executor buffs the target, while any other
 * executor buffs itself.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_melody
import com.torvovan.gamemain.Effect.Battle.System.EF_buf_debuf_mark
import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

//キラキラキラソング(ATドロー)
class Action_Kotsume_KirakiraSong(_parent: ExecutePhase, _command_block: CommandBlock_Base, _counterFlag: Boolean = false): ActionBase(_parent, _command_block, _counterFlag){
    private var effectX = 0f
    private var effectY = 0f

    init {
        enemyTargetFlag = false; multiTargetFlag = false; consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }
    override fun setSkillName(){ skillName = "ミラクルキラキラソング" }

    override fun setEffectPosition(){
        if(executor is Enemy) {effectX = executor.x; effectY = executor.y}
        else                  {effectY = 255f; needSelectingTargetFlag = true}
    }

    override fun update(){
        if(counter == 0){ResourceManager.playSE("HEAL")}
        else if(counter == 120){
            // The ATK mark goes over the target's slot: target.id 1 gives 215 + 360 = 575. Other
            // executors keep the executor.x set at init.
            if(executor is Friends){effectX = 215f + 360f*target.id}
            //バフを付与する
            EffectManager.createEffect(EF_buf_debuf_mark(effectX , effectY ,EF_buf_debuf_mark.Status.ATK, true), EffectManager.EffectLayer.TOP)
            if(executor is Friends){
                // A RESIST result raises the multiplier from 1.25 to 1.375. Friends pairs carry 2
                // as their second value, while the executor's own pair carries 3.
                if(executor.judgeAttributeSuit(target) == "RESIST") {target.ATKChangeRates.add(MutablePair(1.375f,2))}
                else{target.ATKChangeRates.add(MutablePair(1.25f,2))}
            }else{executor.ATKChangeRates.add(MutablePair(1.25f,3))}
            ResourceManager.playSE("STATUS_UP")
        }

        //効果判定
        if((counter in 0 until 90)){
            //音符の演出
            if(counter%3 == 0){
                // Notes rise over the executor's own slot: executor.id 0 gives 240.
                val x: Float = if (executor is Friends) {(240f + 360f*executor.id)} else {effectX}
                EffectManager.createEffect(EF_melody(x, effectY), EffectManager.EffectLayer.MIDDLE)
            }

            //キラキラの演出
            if(counter%3 == 0){
                val x: Float = if (executor is Friends) {(215f + 360f*executor.id) + MathUtils.random(-150f,150f)} else {executor.x + MathUtils.random(-250f,250f)}
                val y: Float = if (executor is Friends) {225f + MathUtils.random(-100f,100f)} else {executor.y + MathUtils.random(-250f,250f)}
                // Notes and sparkles fire on the same 30 frames (0, 3, ..., 87), all before the
                // buff lands at 120.
                EffectManager.createEffect(EF_effect_light(x, y,0f,10f,15,90), EffectManager.EffectLayer.MIDDLE)
            }
        }

        if(counter < 180){counter++}
        else{
            commonTearDown()
        }
    }


}
