/*
 * Shows one party member's command slot: the panel, the name, the remaining-set count and a block
 * for each allowed skill. The switcher above it calls update, draw and drawCommandBlocks each
 * frame. subtractCommandCount is called when a command is used up. Alpha fades in over the first
 * 15 updates and fades out over 15 updates once the phase change flag is set.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Friends
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

/**
 * 一人のコマンド設置場
 */
class CommandPlace(val parent: CommandPlaceSwitcher, val friends: Friends, x: Float, y: Float, val id: Int) {
    // 画像実体
    private val img = Sprite(ResourceManager.getTexture("COMMAND_PLACE"))
    //キャラ名を表示
    private val nameFont = FontManager.getFontImpl("TALK32W2")
    /**
     * An empty name marks an empty party slot, which gets no blocks, text or name drawing.
     */
    private val friendsName = friends.characterName


    // 登録されたコマンドブロック
    private val commandArray = Array<CommandBlock_Friends>()

    /**
     * Counts the fade-out frames after a phase change, capped at 15.
     */
    private var phaseChangeCounter = 0// フェーズ変更カウンタ
    /**
     * Counts the fade-in frames, capped at 15, after which the blocks update normally.
     */
    private var counter = 0

    // 不透明度
    private var alpha = 0f

    // コマンド数
    var commandCount =friends.commandCount

    init {
        img.setPosition(x, y)
        if (friendsName != "") createCommandBlock() // キャラがいる場合のみ生成
        // A member with zero HP starts with no sets, so the switcher skips this slot.
        if(friends.HP == 0)commandCount=0//HP０の時コマンドを選択出来ないようにする
    }

    /**
     * 更新
     */
    fun update() {
        if (parent.parent.phaseChangeFlag) {
            if (phaseChangeCounter < 15) {
                // Fifteen steps of 0.033 take off about 0.495.
                alpha -= 0.033f
                phaseChangeCounter++
                for (elem in commandArray) elem.update()
            }
        } else {
            if (counter < 15) {
                // Fifteen steps give about 0.99 for a member and about 0.495 for an empty slot.
                alpha += if (friendsName != "") 0.066f else 0.033f
                counter++
            } else {
                for (elem in commandArray) elem.update()
                // Once fade-in is done, a slot with no sets left or zero HP is held at half
                // opacity on every update.
                if (commandCount == 0) alpha=0.5f  //半透明に
                if(friends.HP == 0)alpha=0.5f
            }
        }
    }

    /**
     * 描画
     */
    fun draw() {
        DisplayManager.draw {
            img.draw(DisplayManager.batch, alpha)
            if (friendsName != "") {
                // The shared layout is re-measured before each string so that its width can center
                // that text on the panel.
                val layout = parent.parent.parent.shareLayout
                nameFont.color.a = alpha
                layout.setText(nameFont, friendsName)
                nameFont.draw(DisplayManager.batch, friendsName, img.x + img.width * 0.5f - layout.width * 0.5f, img.y + img.height - 70f)

                // 残りセット数の表示
                val count_str = "残りセット数：$commandCount"
                layout.setText(nameFont, count_str)
                nameFont.draw(DisplayManager.batch, count_str, img.x + img.width * 0.5f - layout.width * 0.5f, img.y + 85f)

            }
        }
    }

    /**
     * コマンドブロック描画
     */
    fun drawCommandBlocks() {
        if (friendsName != "") {
            for (elem in commandArray) elem.draw()
        }
    }

    /**
     * スキル一覧からコマンドブロックを生成する
     */
    private fun createCommandBlock() {

        // Each block sits 100 below the one before, starting 200 below the panel top.
        for ((i, elem) in friends.skillList.withIndex()) {
            //ストーリー序盤のステージではスキルを限定する
            if (i > 1 && (parent.parent.parent.parent.selectedGameMode == GameMain.GameMode.STORY
                            && parent.parent.parent.parent.chapterNumber == 0 && parent.parent.parent.parent.stageNumber < 2)) break

            // The pair fields are passed on unchanged to the block, with the first inner value
            // truncated to Int.
            commandArray.add(CommandBlock_Friends(
                    parent.parent.parent, this, friends,
                    img.x + img.width * 0.5f, img.y + img.height - 200f - 100f * i,
                    elem.first, elem.second.first.toInt(), elem.second.second))
        }

    }

    /**
     * コマンド残り数を減少
     */
    fun subtractCommandCount() : Boolean{
        // Returns true if a set was available. For example, 1 becomes 0 and returns true, while 0
        // becomes -1, is clamped back to 0 and returns false.
        commandCount--
        var flag = true
        if (commandCount < 0) {
            commandCount = 0
            flag = false
        }
        return flag
    }
}
