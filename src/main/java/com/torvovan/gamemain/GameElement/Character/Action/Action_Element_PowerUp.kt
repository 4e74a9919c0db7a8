/*
 * An element power-up battle action. For its first 60 frames it spawns wave effects around the
 * acting friend's slot. At frame 90 it replaces, on every command tower element queued after its
 * own place, any power-up policy for the same attribute with a fresh one at powerUpRate. update()
 * is called once per frame and uses counter as its clock, and commonTearDown runs once the
 * policies are attached.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.Effect.Battle.Attack.EF_wave_circle
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.TowerElementPolicy.TP_element_power_up
import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PDConditionByTurn
import com.torvovan.gamemain.ResourceManager

class Action_Element_PowerUp(parent : ExecutePhase, command_block: CommandBlock_Base, private val powerUpRate : Float, counterFlag : Boolean = false) : ActionBase(parent,command_block,counterFlag) {
    /**
     * Copied from the command block at construction so the action keeps its own skill name, tower
     * slot and attribute.
     */
    private val outerSkillName : String
    private val commandPlaceID : Int
    private val attribute: CharacterBase.Attributes

    private var effectX : Float = 0F
    private var effectY : Float = 0F

    init {
        outerSkillName = command_block.skillName
        commandPlaceID = command_block.commandPlaceID
        attribute = command_block.character.attribute

        multiTargetFlag = false
        consumePoint = 0
        commonSetUp()
        setEffectPosition()
    }

    override fun setSkillName() {
        skillName = outerSkillName
    }

    override fun setEffectPosition() {
        if(executor is Friends){
            // Each friend slot is 360 wide, so id 2 gives effectX 208 + 720 = 928. Enemy executors
            // leave the position at (0, 0).
            effectX = 208F + 360F * executor.id
            effectY = 0F
        }
    }

    override fun update(){

        // Fires on frames 0, 10, 20, 30, 40 and 50, giving six pairs of back and middle waves.
        if(counter < 60 && counter % 10 == 0){
            EffectManager.createEffect(EF_wave_circle(effectX,effectY,true),EffectManager.EffectLayer.BACK)
            EffectManager.createEffect(EF_wave_circle(effectX,effectY - 40F,false),EffectManager.EffectLayer.MIDDLE)
        }

        if(counter == 0){
            ResourceManager.playSE("STATUS_UP")
        }else if(counter == 90){
            val commands = parent.commandTower.commandElements
            commands.forEachIndexed { index : Int, commandTowerElement: TowerElement_Base ->
                if(index > commandPlaceID ){
                    // Removing first keeps at most one power-up of this attribute per element, so
                    // repeated casts replace each other rather than stack.
                    commandTowerElement.policyArray.removeAll { it is TP_element_power_up && it.attribute == attribute }
                    commandTowerElement.policyArray.add(TP_element_power_up(commandTowerElement,attribute,powerUpRate,executor is Friends,PDConditionByTurn(1)))
                }
            }

            commonTearDown()
        }
        // Also runs on the teardown frame, so counter moves past 90 and the branch above cannot
        // fire twice.
        counter++
    }


}
