/*
 * Emits sparkles. Each update spawns one EF_effect_light at a random point within 60 units of (x,
 * y) on the given layer. Once deleteCondition returns true it only marks itself for deletion. It
 * draws nothing itself.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.badlogic.gdx.math.MathUtils

class EF_sandstar(val x:Float, val y:Float, private val effectLayer: EffectManager.EffectLayer, private val deleteCondition: () -> Boolean) : NormalUIEffect(){

    private var counter = 0

    override fun draw() {

    }

    override fun update() {
        if(deleteCondition()) deleteFlag = true
        else{

            val radius = MathUtils.random(0f,60f)
            val angle = MathUtils.random(0f,360f)
            EffectManager.createEffect(
                    EF_effect_light(x + MathUtils.cosDeg(angle) * radius,
                            y + MathUtils.sinDeg(angle) * radius,0f,20f, 1, 15),
                    effectLayer)
            counter++
        }
    }
}
