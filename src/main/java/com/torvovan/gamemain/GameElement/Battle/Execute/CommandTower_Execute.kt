/*
 * Holds the command tower during the execute phase: its elements are copied from the prepare
 * tower, then updated and drawn each frame, and their alpha can be set all at once.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.CommandTower_Base
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare

class CommandTower_Execute(val parent: ExecutePhase) : CommandTower_Base() {
    init {
        alpha = 1.0f
    }

    /**
     * The policies attached to each element are updated right after that element.
     */
    override fun update() {
        for(elem in commandElements) {
            elem.update()
            for(policy in elem.policyArray) {
                policy.update()
            }
        }
    }

    override fun draw() {
        DisplayManager.draw {
            backArrow.draw(DisplayManager.batch, alpha)
        }
        for(elem in commandElements) {
            elem.draw()
        }
    }

    /**
     * This appends without clearing. Index i becomes the element id that commandSnapCount is
     * compared with, and only set slots take over their command block.
     */
    fun moveFromPrepareTower(command_tower_prepare: CommandTower_Prepare) {
        for((i,elem) in command_tower_prepare.commandElements.withIndex()) {
            val exe_element = TowerElement_Execute(this, elem.x, elem.y, i)
            if(elem.setFlag) {
                exe_element.correspondCommandBlock = elem.correspondCommandBlock
                exe_element.setFlag = true
            }
            commandElements.add(exe_element)
        }
    }

    /**
     * Pushes one alpha value to the tower, every element and each attached command block.
     */
    fun changeAlphaOfElement(alpha_v: Float) {
        alpha = alpha_v
        for(elem in commandElements) {
            elem.alpha = alpha_v
            if(elem.setFlag) {
                elem.correspondCommandBlock.alpha = alpha_v
            }
        }
    }
}
