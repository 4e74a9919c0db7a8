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
        // When bgmVolume still matches the last synced value, the pinch drives the volume.
        // Otherwise the volume changed elsewhere, such as the arrow buttons, and the pinch is
        // moved to match it.
        if (saveVolume == ResourceManager.bgmVolume) {
            //ピンチの位置を元に音量調整
            val volume = ((pinch.x + pinch.width * 0.5f) - left) / width //0.0fから1.0fまでの音量値
            // Floor truncates, so a position a little short of the next step keeps the lower
            // value.
            ResourceManager.bgmVolume = MathUtils.floor(volume * 100f)
            saveVolume = ResourceManager.bgmVolume
        } else {
            //音量調整プロパティの値を元にピンチの位置を調整
            pinch.x = left + width * (ResourceManager.bgmVolume * 0.01f)
            saveVolume = ResourceManager.bgmVolume
        }
    }
}
