/*
 * Slides a sprite in from beyond the right edge of the screen over a darkening overlay, then opens
 * an EF_guide_fukidashi bubble for filePath. update runs 30 frames of sine-eased entry driven by
 * counter. Once outside code sets deletePrepareFlag, it runs 30 frames of exit driven by
 * deleteCounter, then sets deleteFlag and calls finalFunc. draw paints the overlay first, so the
 * sprite stays on top.
 */
package com.torvovan.gamemain.Effect.Common.guide

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_guide_lacky(val parent: ScreenEx, var y:Float, private val filePath:String, private val finalFunc:() -> Unit):NormalUIEffect(){

    private var counter = 0
    private var deleteCounter = 0
    /**
     * Nothing in this class sets it, so the exit starts only when outside code does.
     */
    var deletePrepareFlag = false

    private val img = Sprite(ResourceManager.getTexture("BOSS"))

    private val scale = 2f

    private val black = Sprite(ResourceManager.getTexture("BLACK"))

    private var baseX:Float

    init{
        img.setScale(scale)
        baseX = DisplayManager.width + img.width * scale
        img.setPosition(baseX, y)

        black.setAlpha(0f)
        black.setScale(100f)
    }

    override fun update(){

        if(deletePrepareFlag){
            if(deleteCounter < 30){
                // At deleteCounter 0 the sine is 1, so x equals the rest position. By 29 it is sin
                // 177° ≈ 0.05, so x has moved about 0.38 of the width to the left.
                img.x = baseX - DisplayManager.width * 0.4f + DisplayManager.width * 0.4f * MathUtils.sinDeg(90f + deleteCounter * 3f)
                black.setAlpha(0.75f -  deleteCounter * 0.025f)
                deleteCounter++
                if(deleteCounter == 30){
                    deleteFlag = true
                    finalFunc()
                }
            }
        }
        else{
            if(counter < 30){
                // The last frame uses counter 29, so x ends 0.9·W·sin 87° ≈ 0.9·W left of the
                // start.
                img.x = baseX - DisplayManager.width * 0.9f * MathUtils.sinDeg(counter * 3f)
                black.setAlpha(counter * 0.025f)
                counter++

                if(counter == 30){
                    EffectManager.createEffect(EF_guide_fukidashi(this@EF_guide_lacky, DisplayManager.width * 0.04f, DisplayManager.height * 0.15f, filePath), EffectManager.EffectLayer.TOP)
                    // The rest position becomes the base for the exit animation.
                    baseX = img.x
                }
            }
        }

    }

    override fun draw(){
        black.draw(DisplayManager.batch)
        img.draw(DisplayManager.batch)
    }
}
