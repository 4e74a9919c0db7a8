/*
 * Runs a single-target claw attack as one timed sequence. init configures the action and fixes the
 * effect position, then update does all the work on its first call and tears down later. At
 * counter 0, both counter checks against the target must pass before the damage, the DONTACTION
 * status roll, the red slash effect and the SCRABBLE sound happen. If either check fails, nothing
 * is shown. A non-Enemy executor also has to select a target and raises pressure on the parent's
 * parent.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_claw
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager

//ブラフ
class Action_Fennek_Trick(_parent: ExecutePhase, _command_block: CommandBlock_Base, _counterFlag: Boolean = false): ActionBase(_parent, _command_block, _counterFlag){
    private var effectX = 0f
    private var effectY = 0f
    /**
     * Chance passed to judgeBadStatusHit for DONTACTION; init sets it to 0.5 on both branches.
     */
    private var bindRate = 0f

    init {
        multiTargetFlag = false; consumePoint = 0
        commonSetUp()
        setEffectPosition()

        if(executor is Enemy){ //エネミーの場合
            bindRate = 0.5f
        }else{
            needSelectingTargetFlag = true
            bindRate = 0.5f
            //圧力を増やす
            parent.parent.addPressure()
        }

    }
    override fun setSkillName(){ skillName = "大胆不敵トリッククロー" }

    /**
     * Offsets the slash from numberX/numberY, which must already hold their values when init calls
     * this. With numberX 300, an Enemy gets effectX 220 and anyone else gets 275.
     */
    override fun setEffectPosition(){
        if(executor is Enemy) {effectX = numberX - 80f; effectY = numberY - 80f}
        else                  {effectX = numberX - 25f; effectY = numberY + 50f}
    }

    override fun update(){
        if(counter == 0){
            val action_counter_flag = checkCounterForAnyAction(target)
            val attack_counter_flag = checkCounterForAttack(target)
            if(action_counter_flag && attack_counter_flag) {
                //ダメージを与える
                calcDamage(numberX, numberY, target, 1.25f)
                //status異常を起こす
                target.judgeBadStatusHit("DONTACTION",bindRate,1)

                //演出
                EffectManager.createEffect(EF_claw("SLASH_RED",effectX,effectY, 315f, 5f, 70f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("SCRABBLE")
            }
        }

        // Counter runs from 0 to 30, so the hit happens only on the first call; once counter is 30
        // it stops rising and commonTearDown runs instead.
        if(counter < 30){counter++}
        else{
            commonTearDown()
        }
    }


}
