/*
 * Fades the command tower in: alpha steps by 0.1 per call while counter runs 0 through 9. It then
 * switches to BasicState with savedCounter plus one.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase

class TowerAppearState(private val savedCounter: Int) : ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        if (counter < 10) {
            phase.commandTower.changeAlphaOfElement(counter * 0.1f)
            counter++
        } else phase.state = BasicState(savedCounter + 1)
    }
}
