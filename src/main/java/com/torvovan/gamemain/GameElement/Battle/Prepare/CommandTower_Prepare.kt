/*
 * Builds the command tower in the prepare phase. Every appearInterval frames it adds a
 * TowerElement_Prepare, one level higher each time, until towerLevels elements exist. Alpha rises
 * during the build. Each frame it updates the elements and their policies, then draws elements
 * that are not set before those that are set.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.CommandTower_Base
import com.torvovan.gamemain.ResourceManager

/**
 * コマンドタワー
 */
class CommandTower_Prepare(val parent: PreparePhase) : CommandTower_Base() {
    // コマンドの順番
    private var placeID = 0
    // 出現する間隔
    private val appearInterval = 3

    /**
     * 更新
     */
    override fun update() {
        if (parent.parent.preparePhaseShowFrontFlag) {
            if (counter < appearInterval * towerLevels) {
                if (counter % appearInterval == 0) {
                    ResourceManager.playSE("STACK")

                    // The level is counter / 3. For example, counter 6 gives level 2 and y = -10 +
                    // 144 = 134.
                    val y = -10f + (counter / appearInterval) * 72f
                    commandElements.add(TowerElement_Prepare(this, -35f, y, placeID++))
                }
                // Alpha rises only during the build frames, by 0.022 each frame.
                alpha += 0.022f
                counter++
            }

            for (elem in commandElements) {
                elem.update()
                for (policy in elem.policyArray)policy.update()
            }

        }
    }

    /**
     * 描画
     */
    override fun draw() {
        if (parent.parent.preparePhaseShowFrontFlag) {

            // 背中
            DisplayManager.draw {
                backArrow.draw(DisplayManager.batch,alpha)
            }
            // 設置されていないコマンド → 設置済みコマンドの順
            for (elem in commandElements) {
                // Drawing elements that are set afterwards keeps them on top of the ones that are
                // not set.
                if (!elem.setFlag) elem.draw()
            }
            for (elem in commandElements) {
                if (elem.setFlag) elem.draw()
            }
        }
    }

}
