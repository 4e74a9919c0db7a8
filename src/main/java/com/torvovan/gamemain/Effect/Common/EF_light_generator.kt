/*
 * Turns touch input into a trail of light effects: while the screen is held, update adds one
 * EF_effect_light at the converted touch position each frame to EffectManager's TOUCH_LIGHT layer,
 * and it draws nothing itself.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.badlogic.gdx.Gdx

class EF_light_generator : NormalUIEffect(){
    private var counter = 0
    override fun update() {
        // spawn a light effect at the touch position every frame while touched
        if(Gdx.input.isTouched){
            val touched_position = DisplayManager.calcTouchPosition()
            EffectManager.createEffect(EF_effect_light(touched_position.x, touched_position.y, 10f, 20f, 1, 15), EffectManager.EffectLayer.TOUCH_LIGHT)
            counter++
        }
    }

    override fun draw() {

    }
}
