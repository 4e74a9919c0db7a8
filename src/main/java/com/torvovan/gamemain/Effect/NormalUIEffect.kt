/*
 * Same as NormalEffect, but routes draw through DisplayManager.drawUI instead.
 */
package com.torvovan.gamemain.Effect

import com.torvovan.gamemain.DisplayManager

//通常の描画をするUIエフェクトはこれを継承する
abstract class NormalUIEffect : EffectBase() {
    override fun drawByDisplayManager() {
        DisplayManager.drawUI { draw() }
    }
}
