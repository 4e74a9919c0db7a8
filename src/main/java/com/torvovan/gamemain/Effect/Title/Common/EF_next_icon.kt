/*
 * 'Next' icon placed around x,y that fades in over 15 frames, then waits for a touch inside its
 * image. A touch plays the decide sound, sets the parent's nextFlag and starts its fade-out. The
 * parent's returnFlag, which the return icon sets, also starts the fade-out, so both icons leave
 * together. Touches are ignored during fades and while a config window is shown.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_next_icon(
    val parent: ScreenEx,
    val x: Float,
    val y: Float,
    texture_key: String = "NEXT"
): NormalUIEffect() {
    private var alpha = 0f
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private var deletePrepareFlag = false
    private var counter = 0
    private var deleteCounter = 0

    init {
        // The 48 px offset moves the image's lower-left corner so that x,y lies 48 px inside it on
        // both axes.
        img.setPosition(this.x - 48f, this.y - 48f)
    }

    override fun update() {
        if(deletePrepareFlag) {
            // Fade-out takes 15 frames at 0.066 per frame, and deleteFlag is set on the following
            // frame.
            if(deleteCounter < 15) {
                alpha -= 0.066f
                deleteCounter++
            }
            else {
                deleteFlag = true
            }
        }
        else {
            if(counter < 15) {
                alpha += 0.066f
                counter++
            }
            else {
                // returnFlagが立っている場合は削除用変数をtrueに
                if(parent.returnFlag) {
                    deletePrepareFlag = true
                }

                if(!parent.parent.configWindowAppearFlag) {
                    // タッチ・位置の判定
                    if (Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)) {
                        // 「次へ」SE再生
                        ResourceManager.playSE("DECIDE")
                        // 「次へ」フラグを立てる
                        parent.nextFlag = true
                        // フェードアウトして自身を削除する準備に入る
                        deletePrepareFlag = true
                    }
                }
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
