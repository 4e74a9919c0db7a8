/*
 * Keeps the BGM slider knob and ResourceManager.bgmVolume in step each frame: an unchanged volume
 * lets the knob drive it, while a volume changed elsewhere, such as by the arrow buttons, moves
 * the knob.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class EF_bgm_config_pinch(
        parent: EF_config_window_base,
        left: Float,
        top: Float,
        base_volume: Int,
        width: Float
) : EF_config_pinch_base(parent, left, top, base_volume, width) {
    override fun controlPinch() {
        // saveVolume holds the last synced volume, so a mismatch means another control changed it.
        if (saveVolume == ResourceManager.bgmVolume) {
            //ピンチの位置を元に音量調整
            val volume = (pinch.x - left) / width //0.0fから1.0fまでの音量値
            // Rounding, so the position set from a volume reads back as the same volume.
            ResourceManager.bgmVolume = MathUtils.round(volume * 100f)
            saveVolume = ResourceManager.bgmVolume
        } else {
            //音量調整プロパティの値を元にピンチの位置を調整
            pinch.x = left + width * (ResourceManager.bgmVolume * 0.01f)
            saveVolume = ResourceManager.bgmVolume
        }
    }
}
