/*
 * Lets the player pick a difficulty for the chosen rival, fading the button font in on entry and
 * out before moving on. show() adds the return icon and creates one button for each difficulty
 * whose unlock stage is cleared. render then runs update() every frame before the effects are
 * updated and drawn. nextFlag leads to ShowEnemyScreen and returnFlag back to RivalSelectScreen,
 * each after 15 frames of fade.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.DifficultySelect.EF_difficulty_button
import com.torvovan.gamemain.GameMain
import com.badlogic.gdx.Gdx
import java.io.FileNotFoundException

class DifficultySelectScreen(parent: GameMain) : ButtonScreenEx(parent)  {

    private var counter          : Int     = 0
    private var createEffectCounter   : Int     = 0

    init {
        // Starts invisible so that the first 15 frames of update can fade it in.
        buttonFont.color.a = 0F
    }

    override fun render(delta: Float) {
        //描画と更新
        update()
        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)

    }

    override fun show() {
        //戻るアイコンエフェクト追加
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)
        //スカウトボタン生成
        createDifficultyButton()
    }

    override fun hide() {}

    override fun pause() {}

    override fun resume() {
        parent.resume()
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun dispose() {}

    private fun update(){
        //次の画面へ進む
        if(nextFlag){
            // nextFlag is checked first, so it wins if both flags are set; alpha drops from 1 to
            // 0.076 over 15 frames before the switch.
            if(counter < 15){
                buttonFont.color.a = 1F - 0.066F * counter
                counter++
            }
            else{ parent.screen = ShowEnemyScreen(parent) }
        }
        //選択画面に戻る
        else if(returnFlag){
            if(counter < 15){
                // Set on every fade frame so the title flow knows which select screen it is
                // returning to.
                parent.selectedTitleScreenType = GameMain.TitleScreenType.RIVAL_SELECT
                buttonFont.color.a = 1F - 0.066F * counter
                counter++
            }
            else{ parent.screen =  RivalSelectScreen(parent) }
        }

        //ブラックアウトから始まる時の処理
        if(createEffectCounter < 15){
            // Alpha rises by 0.066 a frame, reaching 0.924 on the last step; this block runs after
            // the flag checks, so during the first 15 frames its value overrides a fade-out value.
            buttonFont.color.a = 0.066F * createEffectCounter
            createEffectCounter++
        }
    }

    //難易度選択ボタン作成
    private fun createDifficultyButton(){
        val fileHandle = Gdx.files.internal("texts/button_name/scout/rival/${parent.groupName}_button_names.csv")
        if(! fileHandle.exists()) throw FileNotFoundException("Button Name File Not Found!")
        else{
            val content       = fileHandle.readString()
            val split_content = content.split("\r\n")
            for(elem in split_content){
                if(elem != ""){
                    val split_elem = elem.split(",")
                    //ライバル名のチェック
                    if(split_elem[1] == parent.rivalName){
                        val button_create_y = DisplayManager.height * 0.675F + 20F
                        val texture_key_array = arrayOf("EASY", "NORMAL", "HARD", "VERY_HARD")
                        for(i in 0 until 4){
                            val stage_number_for_release = split_elem[2 + i].toInt()
                            //解放条件一致、エフェクトを追加
                            if(stage_number_for_release !=  9999 && SaveDataManager.storyClearFlags[stage_number_for_release] == '1'){
                                // The y position uses the slot index, not the number of buttons
                                // made, so a locked difficulty leaves a gap: with height 1080 the
                                // slots are at 749, 549, 349 and 149.
                                EffectManager.createEffect(EF_difficulty_button(this, button_create_y - 200f * i, "SCOUT_${texture_key_array[i]}", i), EffectManager.EffectLayer.MIDDLE)
                            }
                        }
                    }
                }
            }
        }
    }

}
