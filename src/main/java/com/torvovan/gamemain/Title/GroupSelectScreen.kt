/*
 * Shows the scout group selection screen: buttons are built from a CSV list, faded in, and can be
 * scrolled, and the screen then hands off to the rival select or mode select screen. show adds the
 * return icon and the group buttons, then sets guideFlag from the saved guide history. Each render
 * runs update, then EffectManager.update, then draws the four effect layers in order from BOTTOM
 * to TOP. update gives a pending forward or back transition priority over scroll input.
 * Separately, it counts the first 31 frames to fade the font in and to open the guide.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.GroupSelect.EF_group_button
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import java.io.FileNotFoundException

class GroupSelectScreen(parent: GameMain) : ButtonScreenEx(parent) {
    /**
     * Frames since a forward or back transition began; both branches share it and it is never
     * reset.
     */
    private var counter = 0
    /**
     * Frames since the screen started; it stops counting once it reaches 31.
     */
    private var createEffectCounter = 0
    /**
     * While true, scroll input is ignored; only the guide's close callback clears it.
     */
    private var guideFlag = false

    init {
        // The font starts fully transparent so the fade-in in update has something to raise.
        buttonFont.color.a = 0f
    }

    override fun render(delta: Float) {
        //更新
        update()
        EffectManager.update()
        //描画
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun show() {
        //戻るボタンを作成
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)
        //グループセレクトボタンを作成
        createGroupButton()
        guideFlag = SaveDataManager.saveGuideHistory(7, parent, true)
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

    /** 更新処理 */
    private fun update() {
        //画面遷移(次の画面)
        if (nextFlag) {
            if (counter < 15) {
                // Alpha drops by 0.066 per frame, so at counter 14 it is about 0.076, and the
                // screen switches on the next frame.
                buttonFont.color.a = 1f - counter * 0.066f
                counter++
            } else {
                //画面更新
                parent.screen = RivalSelectScreen(parent)
            }
            //画面遷移(前の画面)
        } else if (returnFlag) {
            // Per-frame volume step for the crossfade; with bgmVolume 0.9 the step is 0.06, so at
            // counter 10 SCOUT_MODE plays at 0.3 and TITLE at 0.6.
            val volumeValue = ResourceManager.bgmVolume / 15f
            // On the first frame only, the title BGM starts muted so it can fade in while
            // SCOUT_MODE fades out.
            if (counter == 0) {
                ResourceManager.playBGM("TITLE")
                ResourceManager.setVolumeBGM("TITLE", 0f)
                parent.selectedGameMode = GameMain.GameMode.TITLE
                EffectManager.createEffect(
                    EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE"),
                    EffectManager.EffectLayer.BOTTOM
                )
            }
            if (counter < 15) {
                ResourceManager.setVolumeBGM("SCOUT_MODE", ResourceManager.bgmVolume - counter * volumeValue)
                ResourceManager.setVolumeBGM("TITLE", counter * volumeValue)
                parent.selectedTitleScreenType = GameMain.TitleScreenType.MODE_SELECT
                buttonFont.color.a = 1f - counter * 0.066f
                counter++
            } else {
                //画面更新
                ResourceManager.stopBGM("SCOUT_MODE")
                parent.screen = ModeSelectScreen(parent, false)
            }
            //スクロール操作
        } else if (!parent.configWindowAppearFlag && !guideFlag) {
            if (scrollFlag) {
                //操作処理各種
                controlTouchAndScroll()
            }
        }

        // At frame 30 the guide opens if guideFlag is set; its callback clears both blocking
        // flags.
        if (createEffectCounter < 31) {
            if (createEffectCounter == 30) {
                if (guideFlag) {
                    EffectManager.createEffect(
                        EF_guide_lacky(
                            this,
                            DisplayManager.height * 0.15f,
                            "texts/help/title/help8.csv",
                            {
                                parent.configWindowAppearFlag = false
                                guideFlag = false
                            }
                        ), EffectManager.EffectLayer.TOP
                    )
                }
            }
            if (createEffectCounter < 15) {
                // The fade-in gives alpha 0 at frame 0 and about 0.924 at frame 14.
                buttonFont.color.a = createEffectCounter * 0.066f
            }
            createEffectCounter++
        }
    }

    /**
     * ボタンを作成
     */
    private fun createGroupButton() {
        var split_elem: List<String>
        var released_stage_number: Int
        val file = Gdx.files.internal("texts/button_name/scout/group_button_names.csv")
        // The CSV is required, and a missing file aborts screen setup.
        if (!file.exists()) throw FileNotFoundException("Button Name File Not Found!")
        val content = file.readString()
        // Blank rows are skipped but still use up an index i, so they leave a 200-pixel gap.
        val split_content = content.split("\r\n")
        for ((i, elem) in split_content.withIndex()) {
            if (elem != "") {
                split_elem = elem.split(",")
                // Column 2 indexes storyClearFlags, and a button is made only when that character
                // is '1'.
                released_stage_number = split_elem[2].toInt()
                if (SaveDataManager.storyClearFlags[released_stage_number] == '1') {
                    // The Y position is height*0.7 + 87 - 200*i; for a height of 1080, row 0 sits
                    // at 843 and row 1 at 643.
                    EffectManager.createEffect(
                        EF_group_button(
                            this,
                            DisplayManager.height * 0.7f + 87 - 200 * i,
                            split_elem[0],
                            i,
                            split_elem[1]
                        ), EffectManager.EffectLayer.MIDDLE
                    )
                }
            }
        }
        // Both values count every row, blank ones included; 8 rows give a maxScrollY of 600.
        maxScrollY = 200f * (split_content.size - 5)
        if (split_content.size > 4) {
            scrollFlag = true
        }
    }

}
