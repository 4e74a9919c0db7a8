/*
 * Routes an effect's draw through DisplayManager.draw, passing draw as the block it runs.
 */
package com.torvovan.gamemain.Effect

import com.torvovan.gamemain.DisplayManager

//通常の描画をするエフェクトはこれを継承する
abstract class NormalEffect : EffectBase() {
    override fun drawByDisplayManager() {
        DisplayManager.draw { draw() }
    }
}
