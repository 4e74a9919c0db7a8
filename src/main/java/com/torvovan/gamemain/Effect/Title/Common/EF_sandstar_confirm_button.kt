/*
 * Button that fades in and, once touched, opens a confirm window on the top effect layer and
 * raises the shared configWindowAppearFlag. While that flag is set, update does nothing, including
 * advancing the fade. The next icon and return icon also ignore touches while the flag is set.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_sandstar_confirm_button(
    val parent: ScreenEx,
    x: Float,
    y: Float
): NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("SANDSTAR_CONFIRM"))
    private var alpha = 0f
    private var counter = 0

    init {
        img.setPosition(x, y)
    }

    override fun update() {
        if(!parent.parent.configWindowAppearFlag) {
            // ボタンタッチ処理
            if (counter >= 15 && Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)) {
                // 決定SEを再生
                ResourceManager.playSE("DECIDE")
                // エフェクト「EF_sandstar_confirm_window」を作成
                val effect = EF_sandstar_confirm_window(parent)
                EffectManager.createEffect(effect, EffectManager.EffectLayer.TOP)
                // ウィンドウが存在することをparentに通知
                parent.parent.configWindowAppearFlag = true
            }

            // Alpha rises by 0.0666 per frame for 15 frames, to about 0.999.
            if(counter < 15) {
                alpha += 0.0666f
            }

            counter++
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }
}
