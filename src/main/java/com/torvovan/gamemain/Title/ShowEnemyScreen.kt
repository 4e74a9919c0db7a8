/*
 * Shows the enemy preview between the story or difficulty step and party setup. show() adds the
 * return icon and the enemy character effect, and it records guide 2 history. The speech bubble,
 * the next icon and the optional guide appear only 30 frames later, from update(). nextFlag leads
 * to SetPartyScreen after 30 frames, while returnFlag goes back to a screen chosen by
 * parent.selectedGameMode. Each render call steps update() and then updates and draws all effect
 * layers from BOTTOM to TOP.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_next_icon
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.ShowEnemy.EF_show_enemy_character
import com.torvovan.gamemain.Effect.Title.ShowEnemy.EF_show_enemy_fukidashi
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ScreenEx

class ShowEnemyScreen(parent : GameMain) : ScreenEx(parent){

    private var counter = 0
    private var createEffectCounter = 0

    private var guideFlag = false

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
        // The character is placed at 6% of the display width plus 20; at width 1920 that is 135.2.
        EffectManager.createEffect(EF_show_enemy_character(this, DisplayManager.width * 0.06f + 20), EffectManager.EffectLayer.MIDDLE)
        // The Boolean result decides whether the help3 guide is created at frame 30.
        guideFlag = SaveDataManager.saveGuideHistory(2, parent, true)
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
        if(nextFlag) {
            // Counter values 0..29 set the next title screen type; on the 31st call the screen is
            // replaced.
            if (counter < 30) {
                parent.selectedTitleScreenType = GameMain.TitleScreenType.SET_PARTY
                counter++
            } else {
                parent.setScreen(SetPartyScreen(parent))
            }
        } else if (returnFlag){
            if(counter < 30) {
                // STORY goes back to the story screen and SCOUT to difficulty select; any other
                // mode throws IllegalStateException on the first frame of the return transition,
                // so the second when below is never reached with it.
                when(parent.selectedGameMode){
                    GameMain.GameMode.STORY -> {parent.selectedTitleScreenType = GameMain.TitleScreenType.SHOW_STORY }
                    GameMain.GameMode.SCOUT -> {parent.selectedTitleScreenType = GameMain.TitleScreenType.DIFFICULTY_SELECT }
                    else -> { throw IllegalStateException("Unknown GameMode!!") }
                }
                counter++
            } else {

                when(parent.selectedGameMode) {
                    GameMain.GameMode.STORY -> { parent.setScreen(ShowStoryScreen(parent)) }
                    GameMain.GameMode.SCOUT -> { parent.setScreen(DifficultySelectScreen(parent)) }
                    else -> { throw IllegalStateException("Unknown GameMode!!") }
                }
            }
        }

        // The counter stops at 31, so this block creates its effects exactly once, on the 31st
        // update call.
        if (createEffectCounter < 31) {
            if (createEffectCounter == 30) {
                EffectManager.createEffect(EF_show_enemy_fukidashi(this, DisplayManager.width * 0.04f, DisplayManager.height * 0.15f),
                    EffectManager.EffectLayer.MIDDLE
                )
                // Same bottom-right formula as the departure icon in SetPartyScreen; at 1920 by
                // 1080 it gives (1708, 222.8).
                val x = DisplayManager.width - 212f
                val y = DisplayManager.height * 0.01f + 212f
                EffectManager.createEffect(EF_next_icon(this, x, y), EffectManager.EffectLayer.MIDDLE)

                if(guideFlag) {
                    EffectManager.createEffect(
                        EF_guide_lacky(this, DisplayManager.height * 0.15f, "texts/help/title/help3.csv"
                        ) { parent.configWindowAppearFlag = false }, EffectManager.EffectLayer.TOP
                    )
                }
            }
            createEffectCounter++
        }
    }
}
