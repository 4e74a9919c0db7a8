/*
 * Shows a toggle button in the prepare phase that switches its view between front and back. It
 * fades in on arrival and fades out once the phase changes. update drives both fades from
 * parent.phaseChangeFlag and hands control to controlTouch only after the fade-in has finished.
 * draw picks which of the two sprites to show from the same front/back flag that controlTouch
 * flips.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_change_front_back_button(
    //呼び出し元（準備フェイズ）
    val parent: PreparePhase
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

    //透明度
    //生成からのカウンター
    //削除時のカウンター
    //表側ボタンのテクスチャ
    //裏向きボタンのテクスチャ
    private var alpha = 0f
    private var counter = 0
    /**
     * Counts fade-out frames separately from the fade-in counter, so the fade-out always runs its
     * own 15 steps.
     */
    private var deleteCounter = 0
    private val changeFrontButton = Sprite(ResourceManager.getTexture("CHANGE_FRONT_BUTTON"))
    private val changeBackButton = Sprite(ResourceManager.getTexture("CHANGE_BACK_BUTTON"))

    init {

        //ボタンの位置を設定
        val x = DisplayManager.width * 0.575f + 12f
        val y = DisplayManager.height * 0.75f + 50f
        // Both sprites sit at the same position, so one touch area serves whichever sprite is
        // shown.
        changeFrontButton.setPosition(x, y)
        changeBackButton.setPosition(x, y)
    }

    override fun update() {

        //フェイズ変更時は消えていき、それ以外は表示してタッチを処理する
        if (parent.phaseChangeFlag) {

            //準備画面から出る場合
            if (deleteCounter < 15) {

                //少しずつ薄くさせる
                alpha -= 0.066f
                // After 15 steps of -0.066, deleteFlag is set on the 16th call since the phase
                // change began.
                deleteCounter++
            } else {

                //完全に透明になったら削除
                deleteFlag = true
            }
        } else {

            //フェイズ変更中でない場合、少しずつ表示させる
            if (counter < 15) {
                alpha += 0.066f
                // 15 steps of 0.066 bring alpha to 0.99; touches are ignored until then.
                counter++
            } else {

                //表示完了後はタッチ処理を呼ぶ
                controlTouch()
            }
        }
    }

    override fun draw() {

        //パラメーターの透明度だけ変えて描画
        if (parent.parent.preparePhaseShowFrontFlag) changeBackButton.draw(DisplayManager.batch, alpha)
        else changeFrontButton.draw(DisplayManager.batch, alpha)
    }

    private fun controlTouch() {

        //コンフィグウィンドウ表示中やコマンド選択中でない場合
        if (!parent.parent.parent.configWindowAppearFlag && !parent.commandSelectFlag && !parent.enemySelectCommandFlag) {

            //タッチ位置処理
            if (Gdx.input.justTouched()) {

                //現在準備フェイズの表示が表の場合裏へ、裏の場合表に切り替え
                if (parent.parent.preparePhaseShowFrontFlag) {
                    // Hit-tests only the sprite currently drawn, then flips the flag, which draw
                    // reads to swap sprites.
                    if (DisplayManager.checkTouchPositionInnerImg(changeBackButton)) {
                        ResourceManager.playSE("DECIDE")
                        parent.parent.preparePhaseShowFrontFlag = false
                    }
                } else {
                    if (DisplayManager.checkTouchPositionInnerImg(changeFrontButton)) {
                        ResourceManager.playSE("DECIDE")
                        parent.parent.preparePhaseShowFrontFlag = true
                    }
                }
            }
        }
    }
}
