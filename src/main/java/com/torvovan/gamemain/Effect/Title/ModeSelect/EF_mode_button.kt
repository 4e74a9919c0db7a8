/*
 * A title-screen mode button that fades in and out with the screen. When pressed, it sets the game
 * mode and the next title screen according to its texture key and adds the matching background
 * effect. Its alpha never rises above firstAlpha, and a button with firstAlpha below 1 is guarded
 * from touches. While checkNetworkFunc returns true, update does nothing, not even the base class
 * update.
 */
package com.torvovan.gamemain.Effect.Title.ModeSelect

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_title_button_base
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.Title.ModeSelectScreen

//モード選択ボタン
class EF_mode_button(
        parent:ModeSelectScreen,
        texture_key:String,
        firstY:Float,
        private val firstAlpha:Float,
        private val checkNetworkFunc:() -> Boolean,
        id:Int
): EF_title_button_base(parent,firstY, texture_key, "", id) {

    init{
        img.setAlpha(0f)
        movedX = DisplayManager.width * 0.12f
        movedY = 0f
        titleScreenType = GameMain.TitleScreenType.MODE_SELECT
        setPushedFunction()

        if (firstAlpha < 1){
            guardFromTouchFlag = true
        }
    }

    /**
     * Dispatch is on the texture key, so the key given to the constructor decides the mode; keys
     * not listed here leave the game state unchanged.
     */
    override fun setPushedFunction(){
        pushedFunction = {
            //ボタンが押されたときの効果
            val game_main = parent.parent

            when(textureKey) {

                "STORY_BUTTON" -> {
                    game_main.selectedGameMode = GameMain.GameMode.STORY
                    game_main.selectedTitleScreenType = GameMain.TitleScreenType.CHAPTER_SELECT
                    EffectManager.createEffect(EF_back_modes(game_main,GameMain.GameMode.STORY, "TITLE_BACK_STORY"),EffectManager.EffectLayer.BOTTOM)
                }
                "SCOUT_BUTTON" -> {
                    game_main.selectedGameMode = GameMain.GameMode.SCOUT
                    game_main.selectedTitleScreenType = GameMain.TitleScreenType.GROUP_SELECT
                    EffectManager.createEffect(EF_back_modes(game_main,GameMain.GameMode.SCOUT, "TITLE_BACK_SCOUT"),EffectManager.EffectLayer.BOTTOM)
                }
                "HUNT_BUTTON" -> {
                    //TODO 未実装
                }
                "DICTIONARY_BUTTON" -> {
                    game_main.selectedGameMode = GameMain.GameMode.DICTIONARY
                    game_main.selectedTitleScreenType = GameMain.TitleScreenType.DICTIONARY
                    EffectManager.createEffect(EF_back_modes(game_main,GameMain.GameMode.DICTIONARY, "TITLE_BACK_MODE"),EffectManager.EffectLayer.BOTTOM)
                }
            }
        }
    }

    override fun update() {

        // ネットワークチェックを通ったときに動作させる
        if (!checkNetworkFunc()) {

            if (!parent.nextFlag && !parent.returnFlag) {

                if (counter < appearTime) {
                    // Alpha is firstAlpha × counter / appearTime, so halfway through the fade a
                    // button with firstAlpha 1 sits at 0.5.
                    img.setAlpha(firstAlpha / appearTime * counter)
                } else {
                    img.setAlpha(firstAlpha)
                }
            } else if (!pushFlag) {
                if (deleteCounter < appearTime) {
                    // This mirrors the fade-in. With firstAlpha 1, a deleteCounter of a quarter of
                    // appearTime gives 0.75.
                    img.setAlpha(firstAlpha - firstAlpha / appearTime * deleteCounter)
                } else {
                    img.setAlpha(0f)
                }
            }

            // The base update runs after the alpha is set for this frame.
            super.update()

        }
    }
}
