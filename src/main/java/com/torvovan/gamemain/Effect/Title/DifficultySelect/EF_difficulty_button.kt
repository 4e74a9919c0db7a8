/*
 * Shows one difficulty button on the difficulty select screen that fades in, waits for a touch and
 * then fades or blinks out. When it is built, it finds the current rival in a CSV file. It then
 * reads the rival's saved new and clear flag strings, using the character at this button's id to
 * pick a mark. A touch inside the button sets the parent's nextFlag, which moves the buttons on
 * that parent into their exit phase. The touch also writes the chosen difficulty and the
 * SHOW_ENEMY screen type to the grandparent.
 */
package com.torvovan.gamemain.Effect.Title.DifficultySelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.DifficultySelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_difficulty_button(
    val parent: DifficultySelectScreen,
    y: Float,
    private val textureKey: String,
    val id: Int
    ): NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture(textureKey))
    private val clearMark = Sprite(ResourceManager.getTexture("CLEAR_MARK"))
    private val newMark = Sprite(ResourceManager.getTexture("NEW_MARK"))
    private var counter = 0
    private var deleteCounter = 0
    private var pushedFlag = false
    private var alpha = 0F
    private var clearFlag = false
    private var newFlag = false

    init {
        img.setPosition(DisplayManager.width * 0.5f - img.width * 0.5f, y)

        checkStageFlags()
    }

    private fun checkStageFlags() {
        val file_path = "texts/button_name/scout/rival/" + parent.parent.groupName + "_button_names.csv"
        val file_handle = Gdx.files.internal(file_path)
        // A missing file for the group throws, so the button is never built.
        if (!file_handle.exists()) {
            throw Throwable("Rival Button Name File Not Found!!")
        }
        val file_content = file_handle.readString()
        // Lines are split on CRLF only. Empty lines are skipped, and every other line needs at
        // least two comma-separated fields, the second being compared with the rival name.
        val split_content = file_content.split("\r\n")
        for (elem in split_content) {
            if (elem == "") continue
            val split_elem = elem.split(",")
            if (split_elem[1] == parent.parent.rivalName)
            {
                // Each flag string holds one character per button, indexed by id. A '0' in the new
                // flags turns on the new mark, and a '1' in the clear flags turns on the clear
                // mark.
                val new_flags = SaveDataManager.scoutNewFlags[parent.parent.rivalName] as String
                if (new_flags[id] == '0') {
                    newFlag = true
                }
                val clear_flags = SaveDataManager.scoutClearFlags[parent.parent.rivalName] as String
                if (clear_flags[id] == '1') {
                    clearFlag = true
                }
            }
        }
    }

    override fun update() {
        if (!parent.nextFlag && !parent.returnFlag) {
            // Fades in over 15 frames. Alpha rises by 0.066 per frame to 0.99 and is then set to
            // 1, and touches are handled only after that.
            if (counter < 15) {
                counter++
                alpha = counter * 0.066f
            } else {
                controlTouch()
                alpha = 1f
            }
        } else {
            // Buttons that were not touched fade out over 15 frames. The touched one blinks
            // instead, hidden at deleteCounter 1–3 and 8–11 and shown at 4–7 and 12–15, and is
            // then deleted.
            if(!pushedFlag) {
                if (deleteCounter < 15) {
                    deleteCounter++
                    alpha = 1f - deleteCounter * 0.066f
                } else {
                    deleteFlag = true
                }
            } else {
                if (deleteCounter < 15) {
                    deleteCounter++
                    alpha = if (deleteCounter % 8 < 4) 0f else 1f
                } else {
                    deleteFlag = true
                }
            }
        }
    }

    private fun controlTouch() {
        // Touches are ignored while the configuration window flag is set.
        if (!parent.parent.configWindowAppearFlag) {
            if (Gdx.input.justTouched()) {
                // The hit area is the image shrunk by 140 pixels on the left and right and by 10
                // pixels at the top and bottom.
                val space_width = 140F
                val space_height = 10F
                val left = img.x + space_width
                val right = img.x + img.width - space_width
                val bottom = img.y + space_height
                val top = img.y + img.height - space_height
                if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                    ResourceManager.playSE("DECIDE")
                    pushedFlag = true
                    parent.nextFlag = true
                    // The texture key sets the difficulty, and any key outside the four listed
                    // throws.
                    parent.parent.difficulty = when (textureKey) {
                        "SCOUT_EASY" -> GameMain.Difficulty.EASY
                        "SCOUT_NORMAL" -> GameMain.Difficulty.NORMAL
                        "SCOUT_HARD" -> GameMain.Difficulty.HARD
                        "SCOUT_VERY_HARD" -> GameMain.Difficulty.VERY_HARD
                        else -> throw IllegalStateException("Unknown Difficulty!!")
                    }
                    parent.parent.selectedTitleScreenType = GameMain.TitleScreenType.SHOW_ENEMY
                }
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
        // The clear mark takes priority over the new mark. Either one sits 160 pixels in from the
        // right edge, centered vertically, and uses the button's alpha.
        if (clearFlag) {
            clearMark.setPosition(img.x + img.width - 160F - clearMark.width, img.y + img.height * 0.5f - clearMark.height * 0.5f)
            clearMark.draw(DisplayManager.batch, alpha)
        } else if (newFlag) {
            newMark.setPosition(img.x + img.width - 160F - newMark.width, img.y + img.height * 0.5f - newMark.height * 0.5f)
            newMark.draw(DisplayManager.batch, alpha)
        }
    }
}
