/*
 * A bird sprite for the loading screen that bobs in the top-left corner and sheds EF_loading_drop
 * particles onto the top layer. A drop is spawned every fourth update, alternating between
 * left-turning and right-turning drops.
 */
package com.torvovan.gamemain.Effect.Loading

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_loading_hachidori:NormalUIEffect() {

    private var img:Sprite
    private var counter = 0
    private var toggle = true
    private var baseY:Float

    init{
        img = Sprite(ResourceManager.getTexture("HACHIDORI"))
        // Placed 30 pixels from the left and top edges.
        img.setPosition(30f,DisplayManager.height - img.height - 30f)
        baseY = img.y
    }

    override fun update() {
        // At 15° per update the bob repeats every 24 updates, with a 20-pixel amplitude.
        img.y = baseY + MathUtils.sinDeg(counter * 15f) * 20f

        // Drops spawn at counter 0, 4, 8 and so on; because toggle alternates, each side gets one
        // every 8 updates.
        if(counter % 4 == 0){
            val baseX = img.x + img.width * 0.5f
            // Left drops start within 20 pixels left to 40 pixels right of the sprite's centre,
            // and right drops from 40 to 100 pixels right. Both start 120 pixels below the
            // sprite's top.
            if(toggle){
                EffectManager.createEffect(
                    EF_loading_drop(MathUtils.random(baseX - 20f,baseX + 40f),img.y + img.height - 120f,true),
                    EffectManager.EffectLayer.TOP)

            }else{
                EffectManager.createEffect(
                    EF_loading_drop(MathUtils.random(baseX + 40f,baseX + 100f),img.y + img.height - 120f,false),
                    EffectManager.EffectLayer.TOP)
            }
            toggle = !toggle
        }

        counter++
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }


}
