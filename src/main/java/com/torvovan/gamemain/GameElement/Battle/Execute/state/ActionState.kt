/*
 * Turns the command at commandSnapCount into an action and runs it frame by frame. OBLIVION and
 * CONFUSE can first downgrade the skill to a normal attack and refund its KP. Once the action is
 * built, the skill window and chain handling run, and a Friends command may switch to a friend or
 * enemy selection state before executing. When the action stops reporting actionExecuteFlag,
 * control goes back to a BasicState one step past the counter it was started from.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.Effect.Battle.System.EF_skill_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.Action.ActionFactory
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Friends

class ActionState(private val savedCounter:Int,private val createActionFlag:Boolean = true):
    ExecuteStateBase()
{

    /**
     * Must be set before the execute step is reached; with createActionFlag false it is only ever
     * set through setSavedAction.
     */
    lateinit var action:ActionBase
    override fun process(phase: ExecutePhase) {
        //action生成
        if(createActionFlag) {
            if (counter == 0) {
                val command = phase.commandTower.commandElements[phase.commandSnapCount]
                val acts = command.correspondCommandBlock

                //無効スキルを通常攻撃に変形させるバッドステータスの処理
                if(acts.skillName != "通常攻撃" && acts.skillName != "防御"){
                    // A nonzero OBLIVION pile turns any skill other than normal attack or defend
                    // into a normal attack. It refunds consumeKP, clamped at 0, so a negative cost
                    // adds nothing.
                    if(acts.character.badStatusPiles[CharacterBase.badStatusMap["OBLIVION"]!!] != 0){
                        acts.skillName = "通常攻撃"
                        phase.parent.KP += command.correspondCommandBlock.consumeKP.coerceAtLeast(0)
                    }
                }

                // Runs after the OBLIVION check, so a skill already converted there is skipped and
                // refunded only once; unlike OBLIVION, CONFUSE also converts defend.
                if(acts.skillName != "通常攻撃") {
                    if (acts.character.badStatusPiles[CharacterBase.badStatusMap["CONFUSE"]!!] != 0) {
                        acts.skillName = "通常攻撃"
                        phase.parent.KP += command.correspondCommandBlock.consumeKP.coerceAtLeast(0)
                    }
                }

                action = ActionFactory.createAction(phase,acts)
                EffectManager.createEffect(
                    EF_skill_window(phase, action.showName, 60),
                    EffectManager.EffectLayer.TOP
                )

                //チェインの処理
                phase.chainProcess(command.correspondCommandBlock.character)
                counter++

                //以後の処理は対象を選択する必要があるかどうかで成否分岐
                if(command.correspondCommandBlock.character is Friends){
                    if(!action.multiTargetFlag){
                        if(!action.enemyTargetFlag){
                            if(action.needSelectingTargetFlag){
                                phase.state = SelectFriendsState(savedCounter,action)
                            }
                            return
                        }
                        else if(!action.needSelectingTargetFlag){
                            return
                        } else if(phase.parent.enemies.size > 1 && phase.parent.deletedEnemyCount < phase.parent.enemies.size - 1){
                            phase.state = SelectEnemyState(savedCounter,action)
                            return
                        }
                    }
                }
            }
        }

        if(action.actionExecuteFlag) {
            action.update()
        }else{
            // BasicState creates this state at its counter 59, so the +1 resumes BasicState at its
            // post-action checks on counter 60.
            phase.state = BasicState(savedCounter + 1)
        }
    }

    /**
     * Restores an action built earlier and gives it its chosen target, so a state made with
     * createActionFlag false can run it without building a new one.
     */
    fun setSavedAction(saved_action:ActionBase,selected_target:CharacterBase){
        action = saved_action
        action.setSelectedTarget(selected_target)
    }
}
