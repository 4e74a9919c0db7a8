/*
 * Builds a group-selection button on EF_title_button_base and decides from a per-group CSV and the
 * save data whether to show a clear mark or a NEW mark. The constructor sets the base class's
 * layout fields, scans the CSV once, and installs a pushed action that stores groupName and
 * requests the rival select screen on the parent's parent. draw overlays at most one mark, and the
 * clear mark takes priority.
 */
package com.torvovan.gamemain.Effect.Title.GroupSelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_button_base
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.GroupSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import java.io.FileNotFoundException

class EF_group_button(
    parent: GroupSelectScreen,
    firstY: Float,
    message: String,
    id: Int,
    private val groupName: String
) : EF_title_button_base(parent, firstY, "GROUP_BUTTON", message, id) {

    private var clearFlag = false
    private var newFlag = false
    private val clearMark = Sprite(ResourceManager.getTexture("CLEAR_MARK"))
    private val newMark = Sprite(ResourceManager.getTexture("NEW_MARK"))

    init {
        movedX = DisplayManager.width * -0.15f
        movedY = DisplayManager.height * 0.85f
        titleScreenType = GameMain.TitleScreenType.GROUP_SELECT
        centerAlignFlag = true
        checkStageFlags()
        setPushedFunction()
    }

    private fun checkStageFlags() {
        // グループ名に対応するボタン名ファイル
        val file_path = "texts/button_name/scout/rival/" + groupName + "_button_names.csv"
        val file_handle = Gdx.files.internal(file_path)
        // もしも存在しなければ例外処理
        if(!file_handle.exists()) throw FileNotFoundException("Group Button Name File Not Found!!")

        val file_contents = file_handle.readString()
        // 改行区切り
        val split_content = file_contents.split("\r\n")
        // 開放済みの行に未クリアのステージが一つでもあればクリア扱いにしない
        var unclearedFlag = false
        for(elem in split_content) {
            // 空行は飛ばす
            if(elem == "") continue
            // ,区切り
            val split_elem = elem.split(",")
            // Each row needs at least six columns: index 1 is the friend name, and indices 2 to 5
            // are four stage numbers, the first of which also gates the whole row.
            val friends_name = split_elem[1]
            val stage_number_for_all_release = Integer.parseInt(split_elem[2])

            // 開放条件のステージをクリアしている場合のみ判定
            if(SaveDataManager.storyClearFlags[stage_number_for_all_release] == '1') {
                // NEWが1つでも出てこれば点灯
                val new_flags = SaveDataManager.scoutNewFlags[friends_name]!!
                // Column i+2 pairs with flag character i; for example, stage columns 3,5,9999,9999
                // check stages 3 and 5 against flags 0 and 1.
                for (i in 0..3) {
                    val stage_number_for_release = Integer.parseInt(split_elem[i + 2])
                    // 9999は判定対象外
                    if (stage_number_for_release == 9999) continue
                    // 開放条件を満たしていて未読だったら(=0だったら)
                    if (SaveDataManager.storyClearFlags[stage_number_for_release] == '1' && new_flags[i] == '0') {
                        newFlag = true
                        break
                    }
                }


                // 開放済みのステージが全てクリア済みならクリア扱い
                val clear_flags = SaveDataManager.scoutClearFlags[friends_name]!!
                for (i in 0..3) {
                    val stage_number_for_release = Integer.parseInt(split_elem[i + 2])
                    // 9999は判定対象外
                    if (stage_number_for_release == 9999) continue
                    // 開放条件を満たしていてクリアしていないものがあればクリア扱いにしない
                    if (SaveDataManager.storyClearFlags[stage_number_for_release] == '1' && clear_flags[i] == '0') {
                        // Later rows are still checked for NEW, but the group stays uncleared.
                        unclearedFlag = true
                        break
                    }
                }

                // Rewritten for every unlocked row, but unclearedFlag never resets, so the group
                // counts as cleared only if every unlocked stage in every unlocked row is cleared,
                // and it stays false when no row is unlocked.
                clearFlag = !unclearedFlag
            }
        }
    }

    override fun setPushedFunction() {
        pushedFunction = {
            parent.parent.groupName = groupName
            parent.parent.selectedTitleScreenType = GameMain.TitleScreenType.RIVAL_SELECT
        }
    }

    override fun draw() {
        img.setAlpha(alpha)
        super.draw()
        if(clearFlag) {
            // Both marks are centred vertically on the button, with their right edge 370 units
            // left of the button's right edge.
            clearMark.setPosition(
                img.x + img.width - 370f - clearMark.width,
                img.y + img.height * 0.5f - clearMark.height * 0.5f
            )
            clearMark.draw(DisplayManager.batch, alpha)
        } else if(newFlag) {
            newMark.setPosition(
                img.x + img.width - 370f - newMark.width,
                img.y + img.height * 0.5f - newMark.height * 0.5f
            )
            newMark.draw(DisplayManager.batch, alpha)
        }
    }
}
