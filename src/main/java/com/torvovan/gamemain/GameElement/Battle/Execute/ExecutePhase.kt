/*
 * Runs the battle's execute phase. Each frame it updates the command tower, unless the config
 * window is open, and then hands control to the current state. Drawing puts the effect layers
 * around the enemies and the tower in a fixed back-to-front order. chainProcess counts how many
 * actions in a row came from one side and how many of those shared an attribute. The snap fields
 * drive the slide animation of the tower elements.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute

import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Execute.state.BasicState
import com.torvovan.gamemain.GameElement.Battle.PhaseStateBase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.badlogic.gdx.utils.Array

class ExecutePhase(parent: BattleScreen) : PhaseStateBase(parent) {
    var state: ExecuteStateBase = BasicState(0)

    val commandTower = CommandTower_Execute(this)

    /**
     * Starts at -1 so that the first action counted brings it to 0.
     */
    var chain = -1
    var attributeChain = -1
    var beforeAttribute = CharacterBase.Attributes.NOTHING

    /**
     * True while friends are the side currently chaining. chainProcess flips it whenever the other
     * side acts.
     */
    var friendsActionFlag = false

    var enemyDeleteFlag = false

    //command snap
    var commandSnapCount = 0
    /**
     * Each TowerElement_Execute reads this. While it is set, the element whose id equals
     * commandSnapCount slides left and the others drop down.
     */
    var commandSnapFlag = false

    override fun dispose() {
        commandTower.dispose()
    }

    override fun update() {
        // Only the tower freezes while the config window is open; state processing still runs.
        if(!parent.parent.configWindowAppearFlag)commandTower.update()
        state.process(this)
    }

    override fun draw() {
        EffectManager.draw(EffectManager.EffectLayer.BACK)
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        for(elem in parent.enemies) {
            elem.draw()
        }
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        commandTower.draw()
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    fun addCommandBlockFromPrepareTower(command_tower_prepare: CommandTower_Prepare) {
        commandTower.moveFromPrepareTower(command_tower_prepare)
    }

    val counterActionArray = Array<ActionBase>()
    val turnEndActionArray = Array<ActionBase>()

    /**
     * With the initial values, an enemy acting first gives chain 0 and attributeChain 0, since
     * beforeAttribute starts as NOTHING. A friend after it takes the reset branch: chain 0 and the
     * flag set. A second friend with the same attribute then gives chain 1 and attributeChain 1.
     */
    fun chainProcess(character: CharacterBase) {
        //check chain and attribute chain
        if(friendsActionFlag) {
            if (character is Friends) {
                //friends chain increment
                chain++

                //attribute chain increment exe
                if (character.attribute == beforeAttribute) {
                    attributeChain++
                } else {
                    attributeChain = 0
                    beforeAttribute = character.attribute
                }
            } else {
                //chain 0 exe
                chain = 0
                attributeChain = 0
                beforeAttribute = character.attribute
                friendsActionFlag = false
            }
        } else {
            if(character is Enemy) {
                //enemy chain increment
                chain++

                //attribute chain increment
                if(character.attribute == beforeAttribute && character.attribute != CharacterBase.Attributes.NOTHING) {
                    attributeChain++
                } else {
                    attributeChain = 0
                    beforeAttribute = character.attribute
                }
            } else {
                //chain 0 exe
                chain = 0
                attributeChain = 0
                beforeAttribute = character.attribute
                friendsActionFlag = true
            }
        }
    }
}
