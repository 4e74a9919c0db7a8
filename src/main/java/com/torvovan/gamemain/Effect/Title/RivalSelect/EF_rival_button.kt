/*
 * Builds one title-menu button for a rival and decides, when it is constructed, whether the button
 * shows a clear mark or a new mark. Pressing it records that rival and moves the title flow on to
 * difficulty selection. The constructor runs checkStageFlags, which reads the group's CSV and the
 * save data to set clearFlag and newFlag. draw then renders the button and at most one mark, and
 * the clear mark takes precedence.
 */
package com.torvovan.gamemain.Effect.Title.RivalSelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_button_base
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.RivalSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

import java.io.FileNotFoundException

class EF_rival_button(
    parent: RivalSelectScreen,
    firstY: Float,
    message: String,
    id: Int,
    private val rivalName: String,
): EF_title_button_base(parent,firstY,"RIVAL_BUTTON",message,id) {

    private var clearFlag = false
    private var newFlag = false
    private val clearMark = Sprite(ResourceManager.getTexture("CLEAR_MARK"))
    private val newMark = Sprite(ResourceManager.getTexture("NEW_MARK"))

    init {
        movedX = DisplayManager.width * 0.4f

        movedY = DisplayManager.height * 0.85f

        titleScreenType = GameMain.TitleScreenType.RIVAL_SELECT
        centerAlignFlag = true

        // The flags must be set before the first draw, because nothing in this class recomputes
        // them afterwards.
        checkStageFlags()
        setPushedFunction()
    }

    private fun checkStageFlags() {
        // ファイル読み込み
        val filePath = "texts/button_name/scout/rival/${parent.parent.groupName}_button_names.csv"
        val fileHandle = Gdx.files.internal(filePath)
        if(!fileHandle.exists()){
            // If the CSV for the current group is missing, construction of the button stops with
            // this exception.
            throw FileNotFoundException("Rival Button Name File Not Found!!")
        }
        val content = fileHandle.readString()
        // Rows are separated by CRLF and blank rows are skipped. Column 1 holds the rival name,
        // and columns 2 to 5 hold the story stage number that unlocks each of the rival's four
        // stages. The value 9999 means the stage has no unlock condition.
        val splitContent = content.split("\r\n")

        for(elem in splitContent){
            if(elem == ""){
                continue
            }
            val splitElem = elem.split(",")
            if(splitElem[1] == rivalName){

                // まだ見ていないステージがあるかチェック
                val newFlags = (SaveDataManager.scoutNewFlags[rivalName] as String)
                for (i in 0..3){
                    // A stage counts as reached when its unlock stage is marked '1' in
                    // storyClearFlags. newFlag is set if any reached stage still has '0' in the
                    // rival's new flags. For example, the row "x,R,3,9999,9999,9999" with story
                    // stage 3 cleared and new flags "0111" gives newFlag true.
                    val stageNumberForRelease = splitElem[i+2].toInt()
                    if(stageNumberForRelease == 9999){
                        // 解放条件がない(undef)の場合
                        continue
                    }else if(SaveDataManager.storyClearFlags[stageNumberForRelease] != '1'){
                        // 解放されていない場合
                        continue
                    }else if(newFlags[i] == '0'){
                        // 新到達ステージ
                        newFlag = true
                        break
                    }
                }

                // クリアステージが全て理解されているかチェック
                val clearFlags = (SaveDataManager.scoutClearFlags[rivalName] as String)
                // Any reached stage with '0' in the clear flags returns at once, which leaves
                // clearFlag false. If no stage is reached at all, every entry is skipped and
                // clearFlag still becomes true.
                for (i in 0..3){
                    val stageNumberForRelease = splitElem[i+2].toInt()
                    if(stageNumberForRelease == 9999){
                        // 解放条件がない(undef)の場合
                        continue
                    }else if(SaveDataManager.storyClearFlags[stageNumberForRelease] != '1'){
                        // 解放されていない場合
                        continue
                    }else if(clearFlags[i] == '0'){
                        // 未クリアステージ
                        return
                    }
                }
                // すべてのクリア済みステージが理解済みの場合
                clearFlag = true

            }
        }

    }

    override fun setPushedFunction() {
        // The lambda only writes the chosen rival and the next screen type to the shared game
        // object.
        pushedFunction = {
            parent.parent.rivalName = rivalName
            parent.parent.selectedTitleScreenType = GameMain.TitleScreenType.DIFFICULTY_SELECT
        }
    }

    override fun draw() {
        img.setAlpha(alpha)
        super.draw()

        if(clearFlag){
            // The mark sits 370 units left of the button's right edge and is centred vertically.
            // For example, button x 100, width 800 and mark width 60 give a mark x of 470.
            clearMark.setPosition(img.x + img.width - 370f - clearMark.width,
                img.y + img.height * 0.5f - clearMark.height * 0.5f)
            clearMark.draw(DisplayManager.batch, alpha)
        }else if(newFlag){
            newMark.setPosition(img.x + img.width - 370f - newMark.width,
                img.y + img.height * 0.5f - newMark.height * 0.5f)
            newMark.draw(DisplayManager.batch, alpha)
        }
    }
}
