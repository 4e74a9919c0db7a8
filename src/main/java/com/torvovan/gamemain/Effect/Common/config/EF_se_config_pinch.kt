package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.math.MathUtils

class EF_se_config_pinch(parent:EF_config_window_base, left:Float, top:Float, base_volume:Int, width:Float)
    :EF_config_pinch_base(parent,left,top,base_volume,width)
{
    override fun controlPinch()
    {
        //SEのボリューム調整
        if(saveVolume == ResourceManager.seVolume)
        {
            // The volume is the pinch's left edge as a fraction of the track width, rounded. For
            // example, a left edge at left + 500 on a 1000 track gives 0.5, which becomes 50.
            val volume:Float =
                (pinch.x - left) / width
            ResourceManager.seVolume = MathUtils.round(100*volume)
            saveVolume = ResourceManager.seVolume
        }
        else
        {
            // seVolume changed since the last frame (for example, through a triangle icon), so
            // move the pinch to match it.
            pinch.setX(left + width * (ResourceManager.seVolume *0.01f))
            saveVolume = ResourceManager.seVolume
        }
    }
}
