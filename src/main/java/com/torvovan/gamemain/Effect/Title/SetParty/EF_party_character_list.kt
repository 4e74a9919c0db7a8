/*
 * Builds the scrollable row of released characters and handles its horizontal drag. At
 * construction it creates one EF_party_character per released name, in CSV order, and registers
 * each with EffectManager. Each frame it updates scrollX, which the children read to shift
 * themselves. The row draws nothing itself.
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.Title.SetPartyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Array

/**
 * パーティーセット時の、セットできるキャラクターの一段定義
 * @param parent 親クラス
 */
class EF_party_character_list(val parent: SetPartyScreen) : NormalUIEffect() {
    /**スクロールXを返す**/
    var scrollX = 0f
    //直前のタッチX座標
    private var beforeTouchX = -9999f

    //開放されているキャラクター
    private var releasedCharacters = ""
    //パーティーキャラクターリスト
    private val partyCharacterList = Array<EF_party_character>()

    init {
        releasedCharacters = SaveDataManager.loadData("RELEASED_CHARACTER", "serval,araisan,fennek")
        // Runs after releasedCharacters is loaded, because building the row filters on it.
        addCharacterToList()
    }

    override fun update() {
        if (parent.nextFlag || parent.returnFlag || parent.parent.configWindowAppearFlag || parent.characterMoveFlag) return
        // Six or fewer characters fit on screen without scrolling.
        if(partyCharacterList.size < 6) return
        if (Gdx.input.isTouched) {
            //今からスクロールする場所が画面内だったら
            if (DisplayManager.checkTouchPositionInnerRange(0f, DisplayManager.width, 0.55f * DisplayManager.height, 0.15f * DisplayManager.height)) {
                val touchPosition = DisplayManager.calcTouchPosition()
                // On the first touched frame the delta is zero, so a new touch does not jump the
                // row.
                if (beforeTouchX == -9999f) beforeTouchX = touchPosition.x
                scrollX -= (beforeTouchX - touchPosition.x)
                // Each slot is 10% of the width and six are visible. With 9 characters, scrollX is
                // clamped to the range from -30% of the width to 0.
                val allWidthCharacter = DisplayManager.width * 0.1f * (partyCharacterList.size - 6)
                if (scrollX < -allWidthCharacter) {
                    scrollX = -allWidthCharacter
                } else if (scrollX > 0) {
                    scrollX = 0f
                }
                beforeTouchX = touchPosition.x
            } else {
                beforeTouchX = -9999f
            }
        } else {
            beforeTouchX = -9999f
        }
    }

    override fun draw() {
    }

    private fun addCharacterToList() {
        var i = 0
        val splitContent = parent.parent.releasedCharacterCSVContent
        val splitReleased = releasedCharacters.split(',')
        val widthCharacter = DisplayManager.width * 0.1f
        val x = DisplayManager.width * 0.15f
        for (elemContent in splitContent) {
            if(elemContent == "") continue
            //解放済みのキャラクターのみ追加
            val splitElemContent = elemContent.split(",")
            for (elemReleased in splitReleased) {
                // The first CSV field is the character name. Only names also found in the released
                // list get a slot.
                if(splitElemContent[0] != elemReleased) continue
                // The slot centre is 15% + i·10% + 5% of the width, so i=0 sits at 20%.
                partyCharacterList.add(EF_party_character(
                    this@EF_party_character_list, elemReleased,
                    i * widthCharacter + x + 0.5f * widthCharacter,
                    0.35f * DisplayManager.height
                ))
                i++
                break
            }
        }
        // Registered only after the whole row is built.
        partyCharacterList.forEach {
            EffectManager.createEffect(it, EffectManager.EffectLayer.MIDDLE)
        }
    }
}
