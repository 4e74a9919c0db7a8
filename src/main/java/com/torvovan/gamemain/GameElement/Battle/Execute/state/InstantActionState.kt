/*
 * Runs one queued action outside the command order, either a counter action or a turn-end action.
 * On the first call it shows the skill window and, when chainControlFlag is set, runs chain
 * handling for the executor. It then updates the action on every call until actionExecuteFlag goes
 * false.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.Effect.Battle.System.EF_skill_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase

class InstantActionState(private val savedCounter:Int,val action: ActionBase,private val chainControlFlag:Boolean): ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        if(counter == 0){
            EffectManager.createEffect(
                EF_skill_window(phase, action.showName, 60),
                EffectManager.EffectLayer.TOP
            )
            //ターンエンド時のアクション及びチェインのコントロールもこのクラスでやる
            if(chainControlFlag)phase.chainProcess(action.executor)
            counter++

        }
        if(action.actionExecuteFlag) {
            action.update()
        }else{
            // Returning to the same savedCounter makes BasicState recheck the queue this action
            // came from, so the next queued entry runs next.
            phase.state = BasicState(savedCounter)
        }
    }
}
