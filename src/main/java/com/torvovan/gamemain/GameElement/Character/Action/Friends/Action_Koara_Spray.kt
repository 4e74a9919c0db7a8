/*
 * Single-target ILLNESS attack preceded by a smoke cloud on the effect position. init sets a 0.75
 * chance for both sides. A non-Enemy executor also has to select a target and raises pressure on
 * the parent's parent. update spawns smoke through frame 60, rolls the status once at frame 60,
 * and calls commonTearDown once counter reaches 120.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_smoke
import com.torvovan.gamemain.Effect.Battle.System.EF_bound_string
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3

//奥義(浴びせ倒す)
class Action_Koara_Spray(_parent: ExecutePhase, _command_block: CommandBlock_Base, _counterFlag: Boolean = false): ActionBase(_parent, _command_block, _counterFlag){
    private var effectX = 0f
    private var effectY = 0f
    private var illnessRate = 0f

    init {
        multiTargetFlag = false; consumePoint = 0
        commonSetUp()
        setEffectPosition()
        if(executor is Enemy){
            illnessRate = 0.75f
        }else{
            needSelectingTargetFlag = true
            illnessRate = 0.75f
            parent.parent.addPressure()
        }

    }
    override fun setSkillName(){ skillName = "ユーカリスプレー" }

    override fun setEffectPosition(){
        // Runs from init, so for a non-Enemy executor the cloud stays at the target's coordinates
        // as they are at that moment.
        if(executor is Enemy) {effectX = numberX; effectY = numberY}
        else                  {effectX = target.x; effectY = target.y}
    }

    override fun update(){

        //煙の演出(効果判定)
        if((counter in 0..60)){
            if(counter%3 == 0){
                // One puff every third frame from 0 to 60, 21 in all, each within 120 units of the
                // effect point on both axes.
                val x: Float = effectX + MathUtils.random(-120f,120f)
                val y: Float = effectY + MathUtils.random(-120f,120f)
                EffectManager.createEffect(EF_smoke(x, y , 3f, 1f, 0f, 0f, 30, 60, Vector3(0f,1f,0f), false, false), EffectManager.EffectLayer.MIDDLE)
            }
        }

        //60フレーム目で発動(状態異常を起こす)
        if(counter == 60){
            //回避判定
            val action_counter_flag = checkCounterForAnyAction(target)
            val attack_counter_flag = checkCounterForAttack(target)
            // Both counter checks must pass; otherwise there is no MISS text and no sound at all.
            if(action_counter_flag && attack_counter_flag) {

                if(!target.judgeBadStatusHit("ILLNESS", illnessRate, 1)){
                    // MISS appears at numberX/numberY rather than at the smoke position.
                    EffectManager.createEffect(EF_bound_string("MISS",numberX,numberY), EffectManager.EffectLayer.TOP)
                }
                ResourceManager.playSE("STATUS_DOWN")
            }
        }

        if(counter < 120){counter++}
        else{
            commonTearDown()
        }
    }


}
