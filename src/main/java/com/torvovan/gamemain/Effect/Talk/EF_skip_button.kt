/*
 * Fades in a skip button at the upper right of the talk screen. After a set wait, a tap on the
 * button sets the talk screen's skip flag and removes the button. Taps are ignored while the
 * config window is open.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_skip_button(val parent: TalkScreen) : NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("SKIP_BUTTON"))
    private var counter = 0
    private var alpha = 0.0f

    init {
        img.setPosition(DisplayManager.width * 0.85f, DisplayManager.height * 0.9f)
    }

    override fun update() {
        // Alpha rises for the first 30 frames (30 × 0.033 ≈ 0.99), and the counter stops at 60, so
        // taps are accepted only from the 61st update.
        if (counter < 60) {
            if (counter < 30) alpha += 0.033f
            counter++
        } else {
            if (!parent.parent.configWindowAppearFlag) {//設定ウインドウ表示中はタッチを受け付けない
                if (Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)) {
                    ResourceManager.playSE("DECIDE")
                    parent.skipFlag = true
                    deleteFlag = true
                }
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch,alpha)
    }
}
