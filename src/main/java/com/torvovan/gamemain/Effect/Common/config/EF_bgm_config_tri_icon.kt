/*
 * An arrow button that changes the BGM volume by 10 when it is tapped, then plays the DECIDE
 * sound. The pinch effect sees the changed volume on its next update and moves its knob to match.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx

class EF_bgm_config_tri_icon(
        parent: EF_config_window_base,
        x: Float,
        y: Float,
        angle: Float
) : EF_config_tri_icon_base(parent, x, y, angle) {
    override fun controlTouch() {
        if (Gdx.input.justTouched()) {
            //タッチ判定の範囲を計算する
            val left = img.x - margin
            // The hit box is the sprite grown by margin on every side; with img.x 10, width 40 and
            // margin 32, left is -22 and right is 82.
            val right = img.width + left + margin * 2f
            val bottom = img.y - margin
            val top = img.height + bottom + margin * 2f
            if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                //BGM音量を変更する
                ResourceManager.bgmVolume += if (angle == 0f) -10 else 10
                // The volume is clamped to 0..100, so extra taps at either end change nothing.
                if (ResourceManager.bgmVolume < 0) {
                    ResourceManager.bgmVolume = 0
                } else if (ResourceManager.bgmVolume > 100) {
                    ResourceManager.bgmVolume = 100
                }
                //SEを鳴らす
                ResourceManager.playSE("DECIDE")
            }
        }
    }
}
