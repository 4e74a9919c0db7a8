/*
 * A single-target normal attack. An unconfused friend selects its target, while a confused friend
 * is given a random party member instead. On frame 0 it deals damage and shows a hit effect if
 * both counter checks pass. After 30 frames it uses up one confusion pile if any remain, then
 * tears down.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_attack_effect
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class Action_NormalAttack(parent : ExecutePhase, command_block: CommandBlock_Base, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag) {

    private var effectY : Float = 0F

    init {
        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName(){
        skillName = "通常攻撃"
    }

    override fun setEffectPosition(){
        if(executor is Enemy){
            effectY = numberY + 50F
        }else{

            // Only friend executors are redirected, and enemy attacks never take this branch.
            if (executor.badStatusPiles[CharacterBase.badStatusMap.getValue("CONFUSE")] > 0) {

                // Confused: pick a random living party member as the target
                do {
                    target =
                        parent.parent.party.friendsArray[MathUtils.random(0,4)]
                } while (target.characterName == "" || target.HP == 0)
                // Overrides the damage position with the chosen ally's slot, for example id 3
                // gives x 228 + 1080 = 1308 at y 225.
                numberX = 228F + 360F * target.id
                numberY = 225F

                effectY = numberY + 50F

            } else {
                effectY = numberY + 200F
                needSelectingTargetFlag = true
            }
        }
    }

    override fun update(){

        if(counter == 0){
            // Both checks are stored before the && test, so checkCounterForAttack still runs when
            // the any-action check fails.
            val anyActionChecked = checkCounterForAnyAction(target)
            val attackChecked = checkCounterForAttack(target)
            if(anyActionChecked && attackChecked){

                calcDamage(numberX,numberY,target)

                EffectManager.createEffect(EF_attack_effect(numberX,effectY,1f), EffectManager.EffectLayer.TOP)

                ResourceManager.playSE("SCRABBLE")
            }
        }

        if(counter < 30){
            counter ++
        }else{

            //混乱のポイントを消費
            val confuseID = CharacterBase.badStatusMap.getValue("CONFUSE")
            // Runs for both enemies and friends, and one pile is taken off per finished attack,
            // which never goes below zero.
            if(executor.badStatusPiles[confuseID] > 0){
                executor.badStatusPiles[confuseID]--
            }

            commonTearDown()
        }
    }
}
