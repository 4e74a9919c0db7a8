/*
 * Fades the command tower out: alpha steps from 1.0 down by 0.1 per call while counter runs 0
 * through 9. It then switches to BasicState with savedCounter plus one.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase

class TowerDisappearState(private val savedCounter: Int) : ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        if (counter < 10) {
            phase.commandTower.changeAlphaOfElement(1.0f - counter * 0.1f)
            counter++
        } else phase.state = BasicState(savedCounter + 1)
    }
}
