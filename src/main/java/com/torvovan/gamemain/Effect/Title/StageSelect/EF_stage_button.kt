/*
 * A stage-select button that shows a clear or new mark from saved progress. When pushed, it
 * records its stage and moves the title to the story screen. The init block fixes the button's
 * screen type, reads the save flags once and installs the push handler; draw then adds the mark
 * over the base button.
 */
package com.torvovan.gamemain.Effect.Title.StageSelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_button_base
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.StageSelectScreen
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_stage_button(parent: StageSelectScreen, firstY: Float, private val stage_number: Int, message: String) :
    EF_title_button_base(parent, firstY, "STAGE_BUTTON", message, stage_number){
    private var clearFlag = false
    private var newFlag = false
    private val clearMark = Sprite(ResourceManager.getTexture("CLEAR_MARK"))
    private val newMark = Sprite(ResourceManager.getTexture("NEW_MARK"))
    init{
        movedX = DisplayManager.width * 0.4f
        movedY = DisplayManager.height * 0.85f

        titleScreenType = GameMain.TitleScreenType.STAGE_SELECT

        checkStageFlags()

        setPushedFunction()
    }

    private fun checkStageFlags() {
        // Save flags are strings with one character per stage and eight stages per chapter, so
        // chapter 2, stage 3 reads position 19; a '1' sets the flag.
        val index = parent.parent.chapterNumber * 8 + stage_number
        if(SaveDataManager.storyClearFlags[index] == '1') {
            clearFlag = true
        }
        if(SaveDataManager.storyNewFlags[index] == '1') {
            newFlag = true
        }
    }

    override fun setPushedFunction() {
        // Stores the stage in parent.parent.stageNumber before switching the screen type to
        // SHOW_STORY.
        pushedFunction = {
            parent.parent.stageNumber = stage_number
            parent.parent.selectedTitleScreenType = GameMain.TitleScreenType.SHOW_STORY
        }
    }

    override fun draw() {
        // The button sprite takes the current fade alpha before the base class draws.
        img.setAlpha(alpha)
        super.draw()
        // Buttons carrying this fixed message never get a mark; a clear mark takes priority over a
        // new mark.
        if (message != "次回の配信をお待ちください……") {
            if (clearFlag) {
                // The mark is placed 370 units left of the button's right edge and centred
                // vertically on the button.
                clearMark.setPosition(
                    img.x + img.width - 370f - clearMark.width,
                    img.y + img.height * 0.5f - clearMark.height * 0.5f
                )
                clearMark.draw(DisplayManager.batch, alpha)
            } else if (newFlag) {
                newMark.setPosition(
                    img.x + img.width - 370f - newMark.width,
                    img.y + img.height * 0.5f - newMark.height * 0.5f
                )
                newMark.draw(DisplayManager.batch, alpha)
            }
        }
    }
}
