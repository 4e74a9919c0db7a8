/*
 * Shared base for the volume arrow buttons: a TRI_ICON sprite placed at x, y and rotated by angle.
 * Each update deletes the effect once the parent window closes, and otherwise calls the subclass's
 * controlTouch. The margin widens the subclasses' hit box.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

/***
 * コンフィグ画面の
 * 音量操作の「<」「>」ボタンの共通基底クラス
 * ビジュアルは同じだからね仕方ないね
 */
abstract class EF_config_tri_icon_base(
        val parent: EF_config_window_base,
        x: Float,
        y: Float,
        val angle: Float
) : NormalUIEffect() {
    protected val img = Sprite(ResourceManager.getTexture("TRI_ICON"))
    protected val margin = 32f

    init {
        img.setPosition(x, y)
        img.rotate(angle)
    }

    override fun dispose() {
    }

    override fun update() {
        if (!parent.appearFlag) {
            deleteFlag = true
            return
        }

        controlTouch()
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }

    abstract fun controlTouch()
}
