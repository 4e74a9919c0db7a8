/*
 * Shows one button per rival listed in a CSV file chosen by parent.groupName, keeping only rows
 * whose unlocking stage is marked cleared in SaveDataManager.storyClearFlags. show() creates the
 * return icon, the bread list and the rival buttons as MIDDLE-layer effects. Each render call runs
 * update() and then updates and draws every effect layer from BOTTOM to TOP. update() fades
 * buttonFont in over the first 15 frames. Once nextFlag or returnFlag is set, it fades the font
 * out for 15 frames and replaces the screen with DifficultySelectScreen or GroupSelectScreen.
 * Counting is per render call, so delta is not used.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.RivalSelect.EF_rival_button
import com.torvovan.gamemain.Effect.Title.StageSelect.EF_bread_list
import com.torvovan.gamemain.GameMain
import com.badlogic.gdx.Gdx
import java.io.FileNotFoundException

class RivalSelectScreen(parent: GameMain) : ButtonScreenEx(parent) {
    private var counter = 0
    private var createEffectCounter = 0

    init {
        // Starts fully transparent so that the first 15 frames of update() can raise alpha from
        // zero.
        buttonFont.color.a = 0f
    }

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
        EffectManager.createEffect(EF_bread_list(this), EffectManager.EffectLayer.MIDDLE)
        createRivalButton()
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
        if (nextFlag) {
            // Fade-out: counter 0..14 gives alpha from 1.0 down to 1 - 0.066 * 14 = 0.076, and on
            // the 16th call the screen is swapped.
            if (counter < 15) {
                buttonFont.color.a = 1f - 0.066f * counter
                counter++
            } else {
                parent.setScreen(DifficultySelectScreen(parent))
            }
        } else if (returnFlag) {
            if (counter < 15) {
                parent.selectedTitleScreenType = GameMain.TitleScreenType.GROUP_SELECT
                buttonFont.color.a = 1f - 0.066f * counter
                counter++
            } else {
                parent.setScreen(GroupSelectScreen(parent))
            }
        } else if (!parent.configWindowAppearFlag && scrollFlag) {
            controlTouchAndScroll()
        }

        // This runs after the branches above, so during the first 15 frames its alpha replaces any
        // fade-out value; its last value is 0.066 * 14 = 0.924.
        if(createEffectCounter < 15){
            buttonFont.color.a = 0.066f * createEffectCounter
            createEffectCounter++
        }
    }

    private fun createRivalButton() {
        val fileHandle = Gdx.files.internal("texts/button_name/" + "scout" + "/" + "rival" + "/" + parent.groupName + "_button_names.csv")
        if (!fileHandle.exists()) {
            throw FileNotFoundException("Button Name File Not Found!")
        }
        val content = fileHandle.readString()
        // Rows are split on CRLF only, and the index i fixes each button's slot even when rows are
        // skipped, so hidden rivals leave gaps.
        val split_content = content.split("\r\n").toTypedArray()

        for ((i, elem) in split_content.withIndex()) {
            if(elem != "") {
                val split_elem = elem.split(",").toTypedArray()

                // Column 2 is an index into storyClearFlags; a row with fewer than three columns
                // or a non-integer there throws.
                val stage_number_for_release = split_elem[2].toInt()

                if(SaveDataManager.storyClearFlags[stage_number_for_release] == '1'){
                    // Each row sits 200 px below the previous one; with height 1080, row 0 is at
                    // 843 and row 1 is at 643.
                    EffectManager.createEffect(
                        EF_rival_button(this, DisplayManager.height * 0.7f + 87f - 200f * i, split_elem[0], i, split_elem[1]),
                        EffectManager.EffectLayer.MIDDLE
                    )
                }
            }
        }

        // Counts every split element, empty ones included; for example, 7 elements give maxScrollY
        // 400, and scrolling turns on only above 4 elements.
        maxScrollY = 200f * (split_content.size - 5)
        if(split_content.size > 4){
            scrollFlag = true
        }

    }
}
