/*
 * 'Return' icon at the left edge, about 212 px plus 1% of the screen height up. It mirrors the
 * next icon: it fades in, then a touch inside its image sets the parent's returnFlag. A set
 * nextFlag makes it fade out as well. Touches count only after the fade-in and while no config
 * window is shown.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_return_icon(
    val parent: ScreenEx
): NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("RETURN"))
    private var counter = 0
    private var deletePrepareFlag = false
    private var deleteCounter = 0

    init {
        img.setPosition(-48f, (212f + DisplayManager.height*0.01f) - 48f)
        img.setAlpha(0f)
    }

    override fun update() {
        if(deletePrepareFlag) {
            if(deleteCounter < 15) {
                // Fade-out takes alpha from 1.0 down to 1 - 14*0.066 = 0.076, then deleteFlag is
                // set on the next frame.
                img.setAlpha(1f - deleteCounter*0.066f)
                deleteCounter++
            }
            else {
                deleteFlag = true
            }
        }
        else {
            if(counter < 15) {
                // Alpha is set from the counter before it is incremented. The fade-in therefore
                // ends at 14*0.066 = 0.924 and keeps that value afterwards.
                img.setAlpha(counter * 0.066f)
                counter++
            }
            else {
                // nextFlagが立っている場合は削除用変数をtrueに
                if(parent.nextFlag) {
                    deletePrepareFlag = true
                }

                if(!parent.parent.configWindowAppearFlag) {
                    // タッチ・位置の判定
                    if (Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)) {
                        // 戻るSE再生
                        ResourceManager.playSE("DECIDE")
                        // returnFlagを立てる
                        parent.returnFlag = true
                        // フェードアウトして自身を削除する準備に入る
                        deletePrepareFlag = true
                    }
                }
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }
}
