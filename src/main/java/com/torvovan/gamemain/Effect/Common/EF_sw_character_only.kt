/*
 * A status window with no extra buttons: any new touch plays the decide sound and sets pushedFlag
 * to close.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx

class EF_sw_character_only(screen: ScreenEx, character: CharacterBase)
    : EF_status_window_base(screen, character) {
    override fun setCharacterPosition() {
        val x = DisplayManager.width * 0.125f
        val y = DisplayManager.height * 0.15f

        // The sprite is indented by 30% of its width and centered vertically on the window image.
        characterImg.setPosition(characterImg.width * 0.3f + x,
                img.height * 0.5f + y - characterImg.height * 0.5f)
    }

    override fun contentTouched() {
        if (Gdx.input.justTouched()){
            ResourceManager.playSE("DECIDE")
            pushedFlag = true
        }
    }
}
