/*
 * Chapter-select button built on the shared title button. It sets its moved position to -15% of
 * the screen width and 85% of its height. At construction it reads the story clear and new flag
 * strings from the save data to choose between a clear mark and a new mark. It also registers a
 * press action that stores the chapter and switches to stage select. draw then overlays at most
 * one of those marks on the button image.
 */
package com.torvovan.gamemain.Effect.Title.ChapterSelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_button_base
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ChapterSelectScreen
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_chapter_button(
    parent: ChapterSelectScreen,
    firstY: Float,
    private val chapterNumber: Int,
    message: String
): EF_title_button_base(
    parent,
    firstY,
    "CHAPTER_BUTTON",
    message,
    chapterNumber
) {
    private var clearFlag = false
    private var newFlag = false

    private val clearMark = Sprite(ResourceManager.getTexture("CLEAR_MARK"))
    private val newMark = Sprite(ResourceManager.getTexture("NEW_MARK"))

    init {
        movedX = DisplayManager.width * -0.15f
        movedY = DisplayManager.height * 0.85f
        titleScreenType = GameMain.TitleScreenType.CHAPTER_SELECT
        checkStageFlags()
        setPushedFunction()
    }

    /**
     * Treats chapterNumber*8 as the first stage index but caps the scan end at 4. Chapter 0
     * therefore checks stages 0 to 3, and any higher chapter gets an empty range; that leaves
     * newFlag false and, since stageNumber is then 8 or more, clearFlag false. A stage counts as
     * new only when its new flag is '1' and the previous stage's clear flag is not '0'. Stage 0
     * has no previous stage to check.
     */
    private fun checkStageFlags() {
        val stageNumber = chapterNumber*8
        // 前のステージがクリア済みの新着ステージがあるかを確認
        for(i in stageNumber until (stageNumber + 8).coerceAtMost(4)) {
            if(i > 0) {
                if(SaveDataManager.storyClearFlags[i - 1] == '0') {
                    continue
                }
            }
            if(SaveDataManager.storyNewFlags[i] == '1') {
                newFlag = true
                break
            }
        }
        // このチャプターのステージが全てクリア済みかを確認
        for(i in stageNumber until (stageNumber + 8).coerceAtMost(4)) {
            if(SaveDataManager.storyClearFlags[i] != '1') {
                return
            }
        }
        // A chapter with no stages yet is not cleared.
        clearFlag = stageNumber < 4
    }

    override fun setPushedFunction() {
        // Pressing writes the chapter into the GameMain reached through parent.parent and asks it
        // to switch to stage select.
        pushedFunction = {
            parent.parent.chapterNumber = chapterNumber
            parent.parent.selectedTitleScreenType = GameMain.TitleScreenType.STAGE_SELECT
        }
    }

    override fun draw() {
        img.setAlpha(alpha)
        super.draw()
        // A button whose message equals this fixed text gets no mark at all.
        if(message == "次回の配信をお待ちください……") {
            return
        }
        // The clear mark wins over the new mark. Either one is placed 370 px left of the image's
        // right edge and vertically centered on the image.
        if(clearFlag) {
            clearMark.setPosition(
                img.x + img.width - 370f - clearMark.width,
                img.y + img.height*0.5f - clearMark.height*0.5f
            )
            clearMark.draw(DisplayManager.batch, alpha)
        }
        else if(newFlag) {
            newMark.setPosition(
                img.x + img.width - 370f - newMark.width,
                img.y + img.height*0.5f - newMark.height*0.5f
            )
            newMark.draw(DisplayManager.batch, alpha)
        }
    }
}
