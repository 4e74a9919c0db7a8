/*
 * Area status attack that tries to give ILLNESS to every valid target after a smoke build-up. init
 * marks the action as multi-target and sets the ILLNESS chance to 0.9 for either side; only a
 * Friends executor raises pressure on the parent's parent. update advances counter once per call.
 * Frames 0 to 60 spawn smoke, frame 60 rolls the status on each target, and commonTearDown runs
 * once counter reaches 120.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_smoke
import com.torvovan.gamemain.Effect.Battle.System.EF_bound_string
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3

//地獄(ユーカリ地獄)
class Action_Koara_Hell(_parent: ExecutePhase, _command_block: CommandBlock_Base, _counterFlag: Boolean = false): ActionBase(_parent, _command_block, _counterFlag){
    private var effectY = 0f
    private var illnessRate = 0f

    init {
        multiTargetFlag = true; consumePoint = 0
        commonSetUp()
        setEffectPosition()

        if(executor is Friends){ //フレンズの場合
            illnessRate = 0.9f
            //圧力を増やす
            parent.parent.addPressure()
        }else{
            illnessRate = 0.9f
        }

    }
    override fun setSkillName(){ skillName = "ユーカリ地獄" }

    override fun setEffectPosition(){
        // Only the vertical position is kept, since update spreads the smoke across fixed
        // horizontal bands.
        if(executor is Enemy) {effectY = numberY}
        else                  {effectY = numberY + 200f}
    }

    override fun update(){

        //魔法陣の演出(煙で魔法陣っぽく)
        if((counter in 0..60)){
            if(counter%3 == 0){
                // Ten puffs per burst, one in each 192-unit band: for i = 9, x falls between
                // 1728.9 and 1920.9. Bursts fire on frames 0, 3, ..., 60, which gives 21 bursts
                // and 210 puffs.
                repeat(10){i ->
                    EffectManager.createEffect(EF_smoke(0.1f*i + MathUtils.random(192f*i,192f*(i+1)), effectY + MathUtils.random(-120f,120f), 3f, 1f, 0f, 0f, 30, 60, Vector3(0f,1f,0f), false, false), EffectManager.EffectLayer.MIDDLE)

                }
            }
        }
        //60フレーム目で発動(状態異常を起こす)
        if(counter == 60){
            // Slots with an empty characterName or zero HP are skipped entirely.
            getCharacterBaseTargetArray().forEach { val target_flag = (it.characterName != "" && it.HP != 0)
                if(target_flag){
                    //回避判定
                    val action_counter_flag = checkCounterForAnyAction(it)
                    val attack_counter_flag = checkCounterForAttack(it)
                    if(action_counter_flag && attack_counter_flag){
                        // A failed roll shows MISS over that slot at x = 360 * id + 228, so id 2
                        // gives 948.
                        if(!it.judgeBadStatusHit("ILLNESS", illnessRate, 1)){
                            EffectManager.createEffect(EF_bound_string("MISS",(360f*it.id + 228),225f), EffectManager.EffectLayer.TOP)
                        }
                    }
                }
            }
            // Plays once at frame 60, whether or not any target was affected.
            ResourceManager.playSE("STATUS_DOWN")
        }

        if(counter < 120){counter++}
        else{
            commonTearDown()
        }
    }

}
