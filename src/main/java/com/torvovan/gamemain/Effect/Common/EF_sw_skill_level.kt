/*
 * A status window with skill list and level-up buttons side by side under the character. A touch
 * is checked against the skill list button first, then the level-up button, and otherwise sets
 * pushedFlag to close. Either button opens its window at the HIGH layer and sets
 * childWindowAppearFlag, which that window's callback clears. While the flag is set,
 * contentTouched returns at once, so this window ignores input.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.SetParty.EF_level_up_window
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_sw_skill_level(screen: ScreenEx, character: CharacterBase)
    : EF_status_window_base(screen, character) {

    var childWindowAppearFlag = false

    //スキルリストボタン
    private val skillListButton = Sprite(ResourceManager.getTexture("SKILL_LIST_BUTTON"))
    //レベルアップボタン
    private val levelUpButton = Sprite(ResourceManager.getTexture("LEVEL_UP_BUTTON"))

    init {
        // The buttons flank the character's center line with a 60 px gap: the skill button ends 30
        // px left of it, and the level-up button starts 30 px right of it.
        skillListButton.setPosition(characterImg.x + characterImg.width * 0.5f - skillListButton.width - 30.0f,
                characterImg.y - 100.0f)

        levelUpButton.setPosition(characterImg.x + characterImg.width * 0.5f + 30.0f,
                characterImg.y - 100.0f)
    }


    override fun setCharacterPosition() {
        val x = DisplayManager.width * 0.125f
        // This uses 0.2 of screen height plus 5 px, higher than the 0.15 origin the base window
        // uses.
        val y = DisplayManager.height * 0.2f + 5.0f

        characterImg.setPosition(characterImg.width * 0.3f + x,
                img.height * 0.5f + y - characterImg.height * 0.5f)
    }

    override fun contentTouched() {
        //子ウィンドウ出現中は無効
        if(childWindowAppearFlag) return

        if (Gdx.input.justTouched()) {
            ResourceManager.playSE("DECIDE")
            if (DisplayManager.checkTouchPositionInnerImg(skillListButton)) {
                EffectManager.createEffect(
                        EF_skill_list_window(parent, {childWindowAppearFlag = false}, character),
                        EffectManager.EffectLayer.HIGH)
                childWindowAppearFlag = true
            } else if(DisplayManager.checkTouchPositionInnerImg(levelUpButton)) {
                EffectManager.createEffect(
                        EF_level_up_window(parent, this, character.name, {childWindowAppearFlag = false}),
                        EffectManager.EffectLayer.HIGH)
                childWindowAppearFlag = true
            } else pushedFlag = true
        }
    }

    override fun extendDraw() {
        skillListButton.draw(DisplayManager.batch)
        levelUpButton.draw(DisplayManager.batch)
    }
}
