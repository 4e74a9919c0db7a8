/*
 * A status window with a skill list button beneath the character. A new touch on the button opens
 * the skill list at the HIGH effect layer and blocks touches until that window's callback clears
 * childWindowAppearFlag. A touch elsewhere sets pushedFlag to close, and every accepted touch
 * plays the decide sound first.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_sw_skill(screen: ScreenEx, character: CharacterBase)
    : EF_status_window_base(screen, character) {

    private var childWindowAppearFlag = false

    //スキルリストボタン
    private val skillListButton = Sprite(ResourceManager.getTexture("SKILL_LIST_BUTTON"))

    init {
        // This runs after the base constructor has placed characterImg via setCharacterPosition,
        // so the button centers under the sprite, 100 px below its bottom.
        skillListButton.setPosition(characterImg.x + characterImg.width * 0.5f - skillListButton.width * 0.5f,
                characterImg.y - 100.0f)
    }


    override fun setCharacterPosition() {
        val x = DisplayManager.width * 0.125f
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
            } else pushedFlag = true
        }
    }

    override fun extendDraw() {
        skillListButton.draw(DisplayManager.batch)
    }
}
