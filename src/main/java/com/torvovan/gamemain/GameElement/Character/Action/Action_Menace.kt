/*
 * An attack-down action whose reach depends on who uses it. A friend hits one selected target, and
 * that ATK change carries 2 in its second field. An enemy runs as a multi-target action over every
 * named party member with HP above zero, and that change carries 3. A WEAK attribute match gives a
 * 0.625 rate instead of 0.75. The effects and sound happen on frame 0, and teardown follows after
 * 60 frames.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.System.EF_buf_debuf_mark
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager

class Action_Menace(parent : ExecutePhase, command_block: CommandBlock_Base, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag) {

    private var effectY : Float = 0F

    init {

        // Only enemy users act on multiple targets. Friends select a single target instead, see
        // setEffectPosition.
        multiTargetFlag = executor is Enemy
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "威嚇"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            // numberY is set by the base class, and friend marks are drawn 200 higher than
            // enemy-side marks.
            effectY = numberY
        }else{
            needSelectingTargetFlag = true
            effectY = numberY + 200F
        }
    }

    override fun update(){

        if(counter == 0){

            if(executor is Friends){

                if(checkCounterForAnyAction(target)){

                    EffectManager.createEffect(EF_buf_debuf_mark(target.x,target.y,EF_buf_debuf_mark.Status.ATK,false),EffectManager.EffectLayer.TOP)

                    // The rate depends on the attribute matchup, for example WEAK stores
                    // MutablePair(0.625, 2) and any other result stores 0.75.
                    if(executor.judgeAttributeSuit(target) == "WEAK"){
                        target.ATKChangeRates.add(MutablePair(0.625F,2))
                    }else{
                        target.ATKChangeRates.add(MutablePair(0.75F, 2))
                    }

                }

            }else{

                // Empty slots (blank name) and fallen members (HP 0) are skipped, and each
                // remaining member is still checked for a counter on its own.
                getCharacterBaseTargetArray().forEach { elem ->

                    if(elem.characterName != "" && elem.HP != 0 ){

                        if(checkCounterForAnyAction(elem)){

                            // The mark is placed by the member's slot, for example id 0 gives x
                            // 228 and id 4 gives 228 + 1440 = 1668.
                            val x = 228F + 360F * elem.id
                            EffectManager.createEffect(EF_buf_debuf_mark(x,effectY,EF_buf_debuf_mark.Status.ATK,false),EffectManager.EffectLayer.TOP)

                            if(executor.judgeAttributeSuit(elem) == "WEAK"){
                                elem.ATKChangeRates.add(MutablePair(0.625F,3))
                            }else{
                                elem.ATKChangeRates.add(MutablePair(0.75F, 3))
                            }

                        }
                    }
                }

            }

            // Plays once on frame 0 for both branches, even when every counter check failed.
            ResourceManager.playSE("STATUS_DOWN")
        }

        if(counter < 60){
            counter ++
        }else{
            commonTearDown()
        }
    }
}
