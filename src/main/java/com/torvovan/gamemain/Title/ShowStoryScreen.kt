/*
 * Story introduction step of the title flow. show() places the return icon, a story window and a
 * next icon as MIDDLE-layer effects, and each render call runs update() and then updates and draws
 * every effect layer from BOTTOM to TOP. nextFlag moves on to ShowEnemyScreen and returnFlag goes
 * back to StageSelectScreen, each after 15 frames.
 */
package com.torvovan.gamemain.Title

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_next_icon
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.ShowStory.EF_story_window
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ScreenEx

class ShowStoryScreen(parent: GameMain) : ScreenEx(parent) {

    private var counter = 0

    override fun render(delta: Float) {
        update()
        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun show() {
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)
        // The window's position is 12.5% of the width and 15% of the height; the two 1f arguments
        // are passed as they are.
        EffectManager.createEffect(EF_story_window(this, DisplayManager.width * 0.125f, DisplayManager.height * 0.15f, 1f, 1f), EffectManager.EffectLayer.MIDDLE)
        val x = DisplayManager.width - 212f
        val y = DisplayManager.height * 0.01f + 212f
        EffectManager.createEffect(EF_next_icon(this, x, y), EffectManager.EffectLayer.MIDDLE)
    }

    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() {
        parent.resume()
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun dispose() {
    }

    private fun update() {
        // counter runs 0..14 while the target title screen type is set on each frame, and on the
        // 16th call the screen is swapped; nextFlag is checked first, so it takes precedence if
        // both flags are set.
        if(nextFlag) {
            if (counter < 15) {
                parent.selectedTitleScreenType = GameMain.TitleScreenType.SHOW_ENEMY
                counter++
            } else {
                parent.setScreen(ShowEnemyScreen(parent))
            }
        } else if(returnFlag){
            if(counter < 15) {
                parent.selectedTitleScreenType = GameMain.TitleScreenType.STAGE_SELECT
                counter++
            } else {
                parent.setScreen(StageSelectScreen(parent))
            }
        }
    }
}
