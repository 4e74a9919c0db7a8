/*
 * Holds one CommandPlace per party slot, all at the same position, and shows only the one at
 * appearedIndex. The triangle icons step through the slots. createCommandPlace must run before
 * update or draw, because it fills the array and picks a starting slot with a living member. While
 * the front flag is on, every place updates for the first 15 frames so that all of them finish
 * fading in. After that, only the visible place updates and touches are checked.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

/**
 * コマンド設置場配列の管理(見えている順番とか管理)
 */
class CommandPlaceSwitcher(val parent: PreparePhase) {
    // コマンド設置場配列
    var commandPlaces = Array<CommandPlace>()
    // 左右の三角アイコン
    private val leftTriIcon = Sprite(ResourceManager.getTexture("TRI_ICON"))
    /**
     * Uses the same texture as the left icon. It is rotated 180 degrees in init so that it points
     * the other way.
     */
    private val rightTriIcon = Sprite(ResourceManager.getTexture("TRI_ICON"))

    // 出現中のインデックス
    private var appearedIndex = 0
    // カウンタ
    private var counter = 0

    // パーティのメンバーの総数
    private val partyMemberCount = 5

    init {
        // 位置初期化
        leftTriIcon.setPosition(DisplayManager.width * 0.225f, DisplayManager.height * 0.2f)
        rightTriIcon.rotate(180f)
        // The extra 10 makes up for the shift caused by the rotation, which turns the sprite
        // around its origin.
        rightTriIcon.setPosition(DisplayManager.width * 0.525f + 10f, DisplayManager.height * 0.2f)
    }

    /**
     * コマンド設置場配列の作成
     */
    fun createCommandPlace() {
        // All places share this position, since only one of them is drawn at a time.
        val x = 500f
        val y = -30f

        for ((i, elem) in parent.parent.party.friendsArray.withIndex()) commandPlaces.add(CommandPlace(this, elem,
                x, y, i))

        // 初期位置決定
        decideFirstIndex()
    }

    /**
     * 更新
     */
    fun update() {
        if (parent.parent.preparePhaseShowFrontFlag) {
            if (counter < 15) {
                // The slot's own counter also stops at 15, so all places finish fading in
                // together.
                for (elem in commandPlaces) elem.update()
                counter++
            } else {
                // コマンド画面の更新
                commandPlaces[appearedIndex].update()

                // 三角アイコンのタッチ判定
                if (!parent.parent.parent.configWindowAppearFlag && Gdx.input.justTouched()) {
                    if (DisplayManager.checkTouchPositionInnerImg(leftTriIcon)) {
                        ResourceManager.playSE("DECIDE")
                        selectEnableCommandPlace(false)
                    } else if (DisplayManager.checkTouchPositionInnerImg(rightTriIcon)) {
                        ResourceManager.playSE("DECIDE")
                        selectEnableCommandPlace(true)
                    }
                }
            }
        }
    }

    /**
     * 次に表示する有効なインデックスを選択する
     */
    fun selectEnableCommandPlace(increment_flag: Boolean) {
        // The loop can end back on this character, so the view stays put when no other slot
        // qualifies.
        val nowCharacter = commandPlaces[appearedIndex].friends.characterName
        var commandPlace: CommandPlace

        // Indices wrap at partyMemberCount. For example, stepping right from 1, where slot 2 is
        // empty and slot 3 has 0 sets, stops at slot 4.
        do {
            if (increment_flag) {
                appearedIndex++
                if (appearedIndex >= partyMemberCount) appearedIndex = 0
            } else {
                appearedIndex--
                if (appearedIndex < 0) appearedIndex = partyMemberCount - 1
            }

            commandPlace = commandPlaces[appearedIndex]
            // 空き枠・コマンド数０のキャラは飛ばす
        } while (nowCharacter != commandPlace.friends.characterName
                && (commandPlace.friends.characterName == "" || commandPlace.commandCount == 0))
    }

    /**
     * 描画
     */
    fun draw() {
        // Draw order puts the panel first, then its blocks, then the icons on top.
        if (parent.parent.preparePhaseShowFrontFlag) {
            commandPlaces[appearedIndex].draw()
            commandPlaces[appearedIndex].drawCommandBlocks()
            DisplayManager.draw {
                leftTriIcon.draw(DisplayManager.batch)
                rightTriIcon.draw(DisplayManager.batch)
            }
        }
    }

    /**
     * 最初に表示するコマンド設置場のインデックスを決める
     */
    private fun decideFirstIndex() {
        // Starts at index 0 and moves forward past empty slots and members with zero HP.
        while (commandPlaces[appearedIndex].friends.characterName == "" || commandPlaces[appearedIndex].friends.HP == 0) appearedIndex++
    }


}
