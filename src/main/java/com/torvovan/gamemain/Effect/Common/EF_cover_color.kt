/*
 * Covers the view with a sprite scaled up 100 times that fades in, stays until disappearCondition
 * returns true, then fades out and removes itself. notDrawCondition only skips drawing, so fading
 * and the condition checks continue while the sprite is hidden.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_cover_color(
        // 表示するテクスチャ名
        color_key: String,
        // trueの間は画像を描画しない条件
        private val notDrawCondition: () -> Boolean,
        // trueになると消え始める条件
        private val disappearCondition: () -> Boolean
): NormalUIEffect() {

    private var counter = 0
    private val img = Sprite(ResourceManager.getTexture(color_key))
    var appearFlag = true

    init {
        // 拡大率、透明度を指定、登場は透明から始める
        img.setAlpha(0f)
        img.setScale(100f) // 大きく拡大して覆う
    }

    override fun update() {
        // 発動中フラグがtrueの場合、まず１５フレームかけて登場する
        if (appearFlag){
            if (counter < 15){
                // Alpha rises by 0.05 per frame, from 0 at counter 0 to 0.7 at counter 14. Counter
                // then stays at 15.
                img.setAlpha(counter * 0.05f)
                counter++
            }
            // 消える条件がtrueになったら発動中フラグをfalseにし、counterを流用して0.05f 幅づつ透過
            if (disappearCondition()){
                appearFlag = false
            }
        }else{
            // Counter is at least 1 here, because the appear branch increments before it checks
            // the condition. Fading from 15 sets 0.75, 0.7 … 0.05 over 15 frames before deletion.
            img.setAlpha(counter * 0.05f)
            counter--
            if(counter == 0){
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        if (!notDrawCondition()){
            img.draw(DisplayManager.batch)
        }
    }
}
