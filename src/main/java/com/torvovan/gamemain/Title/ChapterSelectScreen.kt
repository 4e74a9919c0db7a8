/*
 * Shows the chapter buttons and runs the screen's fade-in and exits. show creates the buttons from
 * a CSV file. Each render calls update and then draws the effect layers from bottom to top. update
 * runs only one exit branch at a time: nextFlag fades out to StageSelectScreen, and returnFlag
 * fades out while crossfading the music back to ModeSelectScreen. Otherwise, it allows scrolling.
 * A separate counter drives the fade-in and shows a guide at frame 30.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.ChapterSelect.EF_chapter_button
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import java.io.FileNotFoundException

class ChapterSelectScreen(parent :GameMain): ButtonScreenEx(parent) {

    /**
     * Frames since an exit began; both exit branches share it because only one of them ever runs.
     */
    private var counter = 0
    /**
     * Frames since the screen started; it stops at 31.
     */
    private var createEffectCounter = 0

    private var guideFlag = false

    init {
        // The font starts fully transparent so that update can fade it in.
        buttonFont.color.a = 0F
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
        EffectManager.createEffect(EF_return_icon(this),EffectManager.EffectLayer.MIDDLE)
        createChapterButton()
        // The result decides whether the guide is created at frame 30 of the fade-in.
        guideFlag = SaveDataManager.saveGuideHistory(1,parent, true)
    }

    override fun hide() {}

    override fun pause() {}

    override fun resume() {parent.resume()}

    override fun resize(width: Int, height: Int) {parent.resize(width, height)}

    override fun dispose() {}

    private fun update(){
        if(nextFlag){
            if(counter < 15){
                // Alpha falls from 1 to 0.076 over 15 frames; at counter 15 the screen changes.
                buttonFont.color.a = 1 - counter * 0.066F
                counter++
            }else{
                parent.setScreen(StageSelectScreen(parent))
            }
        }else if(returnFlag){
            // Volume step per frame; with bgmVolume 0.6 it is 0.04, so the story music falls to
            // 0.04 by counter 14 while the title music rises to 0.56.
            val subtract = ResourceManager.bgmVolume / 15F
            // Only on the first exit frame does the title music start silently and the back-mode
            // effect get created.
            if(counter == 0){
                ResourceManager.playBGM("TITLE")
                ResourceManager.setVolumeBGM("TITLE",0F)
                parent.selectedGameMode = GameMain.GameMode.TITLE
                EffectManager.createEffect(EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE"),
                    EffectManager.EffectLayer.BOTTOM)
            }
            if(counter < 15){
                ResourceManager.setVolumeBGM("STORY_MODE",ResourceManager.bgmVolume - counter * subtract)
                ResourceManager.setVolumeBGM("TITLE",counter * subtract)
                parent.selectedTitleScreenType = GameMain.TitleScreenType.MODE_SELECT
                buttonFont.color.a = 1 - counter * 0.066F
                counter++
            }else{
                ResourceManager.stopBGM("STORY_MODE")
                parent.setScreen(ModeSelectScreen(parent, false))
            }
        } else if(!parent.configWindowAppearFlag && scrollFlag){
            controlTouchAndScroll()
        }

        //フェードインとガイドの表示
        if(createEffectCounter < 31){
            if (createEffectCounter == 30){
                if(guideFlag){
                    // The callback passed in resets configWindowAppearFlag to false.
                    EffectManager.createEffect(EF_guide_lacky(this,DisplayManager.height * 0.15F,"texts/help/title/help2.csv"){
                        parent.configWindowAppearFlag = false},EffectManager.EffectLayer.TOP)
                }
            }
            if(createEffectCounter < 15){
                // Alpha rises by 0.066 per frame during the first 15 frames.
                buttonFont.color.a = createEffectCounter * 0.066F
            }
            createEffectCounter++
        }
    }

    private fun createChapterButton(){
        val file = Gdx.files.internal("texts/button_name/chapter/chapter_button_names.csv")

        if(!file.exists()) throw FileNotFoundException("Button Name File Not Found!")

        val content: String = file.readString()
        // Empty entries are skipped below but still count toward the index and size.
        val splitContent = content.split("\r\n")

        splitContent.forEachIndexed { index, elem ->
                if (elem != ""){
                    // With a height of 1000, the buttons sit at y 787, 587, 387, and so on, 200
                    // apart.
                    EffectManager.createEffect(EF_chapter_button(this,DisplayManager.height * 0.70F + 87F - 200F * index,index,elem),EffectManager.EffectLayer.MIDDLE)
                }
        }

        // With 7 entries this is 400; with 5 it is 0.
        maxScrollY = 200F * (splitContent.size - 5)

        if(splitContent.size > 4) scrollFlag = true

    }

}
