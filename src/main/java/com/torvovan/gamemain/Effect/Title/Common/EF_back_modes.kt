/*
 * Background for one game mode, centered on the screen. It fades in while GameMain's selected mode
 * matches titleMode, then fades out and asks for deletion once the selected mode differs.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

// 各モードの背景を描画
class EF_back_modes(
    val parent: GameMain,
    private val titleMode: GameMain.GameMode,
    texture_key: String,
    alphaFixFlag: Boolean = false
): NormalEffect() {
    private var deleteCounter = 0
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private var alpha = 0f
    private var counter = 0

    init {
        DisplayManager.movePositionScreenCentor(img)

        // With alphaFixFlag the background starts opaque with counter already at 15, so update
        // skips the fade-in.
        if(alphaFixFlag) {
            alpha = 1f
            counter = 15
        }
    }

    override fun update() {
        // Each fade frame changes alpha by 0.066 for 15 frames, so a fade-in from zero reaches
        // 0.99. After the fade-out, deleteFlag is set on the 16th frame.
        if(titleMode == parent.selectedGameMode) {
            if(counter < 15) {
                alpha += 0.066f
                counter++
            }
        }
        else {
            if(deleteCounter < 15) {
                alpha -= 0.066f
                deleteCounter++
            }
            else {
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
