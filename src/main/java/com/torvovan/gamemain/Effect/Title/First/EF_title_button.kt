/*
 * Shows a bobbing title button that fades in and, when clicked while the parent's
 * configWindowAppearFlag is clear, plays a sound, starts a scene-change fade to the mode select
 * screen and fades itself out. The listener sets that parent flag and prepareDeleteFlag; update
 * reads prepareDeleteFlag to switch from fade-in to fade-out and finally set deleteFlag. draw
 * applies the alpha computed in update.
 */
package com.torvovan.gamemain.Effect.Title.First

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_change_scene_fadeout
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener

class EF_title_button(val parent: GameMain) : NormalUIEffect() {
    private val img = Image(ResourceManager.getTexture("TITLE_BUTTON"))
    private val baseY = 70f
    private var counter = 0
    private var moveCounter = 0
    private var alpha = 0f
    private var deleteCounter = 0
    private var prepareDeleteFlag = false

    init {
        DisplayManager.eventRoot.addActor(img)
        DisplayManager.movePositionScreenCentor(img)
        img.y = baseY
        img.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // Once a click has set this flag, later clicks return here, so a second transition
                // cannot start.
                if(parent.configWindowAppearFlag) return
                ResourceManager.playSE("DECIDE")
                createChangeSceneEffect()
                parent.configWindowAppearFlag = true
                prepareDeleteFlag = true
            }
        })
    }

    override fun dispose() {
        img.clear()
    }

    override fun update() {
        if(prepareDeleteFlag) {
            if(deleteCounter < 15) {
                // Fade-out over 15 updates: alpha goes 1.0, 0.934, … down to 1 - 14*0.066 = 0.076,
                // and the 16th update sets deleteFlag.
                alpha = 1f - deleteCounter * 0.066f
                deleteCounter++
            } else {
                deleteFlag = true
            }
        } else if(counter < 30) {
            // Fade-in tops out at 29*0.0333 ≈ 0.966, since counter stops at 30 before alpha is
            // recomputed.
            alpha = counter * 0.0333f
            counter++
        }
        // Bobs ±10 units around baseY, one full cycle every 180 updates at 2 degrees per update.
        img.y = baseY + 10f * MathUtils.sinDeg(moveCounter * 2f)
        moveCounter++
        if(moveCounter == Int.MAX_VALUE) {
            moveCounter = 0
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }

    /**
     * Scene切り替え時のエフェクト
     */
    private fun createChangeSceneEffect() {
        val name_array = arrayOf("ARAISAN", "FENNEK", "SERVAL", "KABAN")
        // Both bounds are inclusive, so any of the four names can be picked.
        val index = MathUtils.random(0, 3)
        EffectManager.createEffect(
            EF_change_scene_fadeout(
                parent,
                ModeSelectScreen(parent, true),
                name_array[index],
                DisplayManager.width * 0.5f,
                DisplayManager.height * 0.5f,
                512.0f,
                512.0f,
                Vector3(1.0f, 1.0f, 1.0f)
            ),
            EffectManager.EffectLayer.TOP
        )
    }
}
