/*
 * Lets the counter run up to 60 while an enemy is removed, then clears enemyDeleteFlag. If every
 * enemy is deleted it declares victory; otherwise it shows the tower again at the counter
 * BasicState handed over.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute.state

import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecuteStateBase

class DeleteEnemyState(private val savedCounter:Int):ExecuteStateBase() {
    override fun process(phase: ExecutePhase) {
        if(counter < 60){
            counter++
        }else{
            phase.enemyDeleteFlag = false
            if(phase.parent.deletedEnemyCount == phase.parent.enemies.size){
                phase.parent.parent.configWindowAppearFlag = true
                phase.parent.victoryFlag = true
                phase.state = VictoryState()
            }else{
                phase.state = TowerAppearState(savedCounter)
            }
        }

    }
}
