/*
 * Lists the current chapter's stages as buttons and fades the shared button font in on entry and
 * out on leaving. show() creates the return icon, the EF_bread_list effect and one EF_stage_button
 * per stage line in the chapter's CSV file. Each render runs update() first, then advances all
 * effects and draws the layers from BOTTOM to TOP. update() reads nextFlag, returnFlag and
 * scrollFlag and, once a fade-out has run for 15 frames, replaces this screen.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.StageSelect.EF_bread_list
import com.torvovan.gamemain.Effect.Title.StageSelect.EF_stage_button
import com.torvovan.gamemain.GameMain
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle

import java.io.FileNotFoundException

class StageSelectScreen(parent: GameMain) : ButtonScreenEx(parent) {

    // 画面遷移までの経過フレーム数
    private var counter: Int = 0

    // エフェクト生成の経過フレーム数
    private var createEffectCounter: Int = 0

    init {
        // Starts fully transparent so that update() can fade the font in.
        buttonFont.color.a = 0.0f
    }

    override fun show() {
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_bread_list(this), EffectManager.EffectLayer.MIDDLE)
        createStageButton()
    }

    override fun render(delta: Float) {
        update()

        EffectManager.update()

        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)

    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun pause() {
    }

    override fun resume() {
        parent.resume()
    }

    override fun hide() {
    }

    override fun dispose() {
    }

    /**
     * 状態の更新
     */
    private fun update() {
        if(nextFlag) {
            // Fade-out over 15 frames: alpha goes 1.0, 0.934, … 0.076 at counter 14, then the
            // screen switches on the next frame.
            if(counter < 15) {
                buttonFont.color.a = 1.0f - (counter * 0.066f)
                counter++
            }
            else {
                parent.setScreen(ShowStoryScreen(parent))
            }
        } else if(returnFlag) {
            if(counter < 15) {
                // Records chapter select as the title screen to return to before the switch.
                parent.selectedTitleScreenType = GameMain.TitleScreenType.CHAPTER_SELECT
                buttonFont.color.a = 1.0f - (counter * 0.066f)
                counter++
            }
            else {
                parent.setScreen(ChapterSelectScreen(parent))
            }
        } else if(!parent.configWindowAppearFlag && scrollFlag) {
            controlTouchAndScroll()
        }

        // The fade-in runs in the first 15 frames whatever the flags are; because it runs last, it
        // overrides a fade-out that starts in those frames.
        if(createEffectCounter < 15) {
            buttonFont.color.a = (createEffectCounter * 0.066f)
            createEffectCounter++
        }
    }

    /**
     * ステージボタンの生成
     *
     */
    private fun createStageButton() {

        // The file suffix is one-based, so chapterNumber 0 reads stage_button_names_1.csv.
        val file: FileHandle = Gdx.files.internal("texts/button_name/stage/stage_button_names_" + (parent.chapterNumber + 1) + ".csv")
        if(!file.exists()) {
            throw FileNotFoundException("Button Name File Not Found!")
        } else {
            val content: String = file.readString()
            // Only CRLF splits lines, so a file with bare LF line endings gives a single entry.
            val split_content: List<String> = content.split("\r\n")

            for((i, elem) in split_content.withIndex()) {
                // Empty lines, such as the one after a final CRLF, are skipped but still take an
                // index; line i shows only when it is the first line or story flag i-1 is '1'.
                if(elem != "" && (i == 0 || SaveDataManager.storyClearFlags[i - 1] == '1')) {
                    // Buttons step 200 down per index: with height 1080, i=0 sits at 843 and i=1
                    // at 643.
                    EffectManager.createEffect(EF_stage_button(this, DisplayManager.height * 0.7f + 87 - 200 * i, i, elem), EffectManager.EffectLayer.MIDDLE)
                }
            }

            // The count includes empty entries: 7 entries give maxScrollY 400, and 5 entries give
            // 0.
            maxScrollY = (split_content.size - 5) * 200.0f
            if(split_content.size > 4) scrollFlag = true
        }
    }
}
