/*
 * Shows the BREAD_LIST image centred near the top of the screen and fades it with the title screen
 * state. update raises alpha while the chosen screen is neither chapter nor group select. Once one
 * of those is chosen, update lowers alpha and sets deleteFlag when done.
 */
package com.torvovan.gamemain.Effect.Title.StageSelect

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ButtonScreenEx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_bread_list(val parent: ButtonScreenEx) : NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("BREAD_LIST"))
    private var alpha = 0f
    private var counter = 0
    private var deleteCounter = 0
    init {
        img.setPosition(DisplayManager.width * 0.5f - img.width * 0.5f, DisplayManager.height * 0.895f)
    }
    /**
     * Fades in over 15 frames and fades out over as many frames as it faded in when the chapter or
     * group select screen is chosen.
     */
    override fun update() {
        if(parent.parent.selectedTitleScreenType == GameMain.TitleScreenType.CHAPTER_SELECT
            || parent.parent.selectedTitleScreenType == GameMain.TitleScreenType.GROUP_SELECT) {
            if(deleteCounter < counter) {
                // Fifteen steps of 0.066 bring alpha to 0.99, and the same number of equal steps
                // back bring it to about 0.
                alpha -= 0.066f
                deleteCounter++
            }
            else {
                deleteFlag = true
            }
        }
        else {
            if(counter < 15) {
                alpha += 0.066f
                counter++
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
