/*
 * Adds or subtracts ten from the sound-effect volume when its triangle image is tapped, clamps the
 * result to 0–100, and plays a confirmation sound. It writes ResourceManager.seVolume directly, so
 * on its next controlPinch the sound-effect pinch sees a value that differs from its saved copy
 * and moves its knob to match.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx

class EF_se_config_tri_icon(parent:EF_config_window_base, x:Float, y:Float, angle:Float)
    :EF_config_tri_icon_base(parent, x, y, angle)
{
    override fun controlTouch()
    {
        if (Gdx.input.justTouched())
        {
            // The hit box is the image grown by margin on every side; a 60-wide image with margin
            // 10 accepts touches across 80 units.
            val img_left: Float = img.x - margin
            val img_right: Float = img_left + img.width + margin*2
            val img_bottom: Float = img.y - margin
            val img_top: Float = img_bottom + img.height + margin*2

            if (DisplayManager.checkTouchPositionInnerRange(
                    img_left, img_right,
                    img_top, img_bottom
                )
            )
            {
                // An angle of exactly 0 lowers the volume and any other angle raises it; the clamp
                // below turns 95 + 10 into 100.
                ResourceManager.seVolume += when(angle)
                {
                    0.0f -> -10
                    else -> 10
                }
                if (ResourceManager.seVolume < 0) ResourceManager.seVolume = 0
                else if (ResourceManager.seVolume > 100) ResourceManager.seVolume = 100

                ResourceManager.playSE("DECIDE")
            }
        }
    }
}
