/*
 * Shows a scaled image that moves with its parent's page scroll, fades out near an upper cutoff
 * line and, when tapped, opens a character window for an Enemy. Each update removes the effect if
 * the owning screen is leaving. Otherwise it applies the scroll change, recomputes alpha and then
 * checks for a tap. Draw uses that alpha. The Enemy is built in init and released in dispose.
 */
package com.torvovan.gamemain.Effect.Title.ShowEnemy

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_scroll_img(val parent: EF_show_enemy_fukidashi, x: Float, y: Float, val scale: Float, texture_key: String, param_file_path: String) : NormalUIEffect()
{
    private val img = Sprite(ResourceManager.getTexture(texture_key))

    /**
     * Last scroll offset seen, so update can move the image by the change rather than by the
     * absolute offset.
     */
    private var beforeScrollY = parent.pageScrollY

    /**
     * Built once from param_file_path and handed to the character window when the image is tapped.
     */
    private val enemy: Enemy

    private var alpha = 1.0f

    init {
        img.setScale(scale)
        img.setCenter(x, y)

        enemy = Enemy(parent.parent,
            param_file_path, -1,
            0, 0f, 0f)
    }

    override fun dispose()
    {
        enemy.dispose()
    }

    override fun update()
    {
        // The effect is removed as soon as the owning screen starts moving forward or back.
        if(parent.parent.nextFlag || parent.parent.returnFlag) {
            deleteFlag = true
            return
        }

        val scrollDiffY = parent.pageScrollY - beforeScrollY
        // The image moves twice the scroll change; for example, a change of 10 shifts it by 20.
        img.y += 2.0f * scrollDiffY
        beforeScrollY = parent.pageScrollY

        val centerY = img.y + img.height * 0.5f
        // Distance of the centre below 72.5% of display height. Above that line alpha is 0, over
        // the next 50 units it ramps linearly (25 gives 0.5), and beyond that it is 1.
        val distValue = DisplayManager.height * 0.725f - centerY
        alpha = if (distValue < 0.0f) {
            0.0f
        } else if (distValue < 50.0f) {
            distValue * 0.02f
        } else 1.0f

        controlTouched()
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
    }

    private fun controlTouched()
    {
        if (parent.parent.parent.configWindowAppearFlag) {
            return
        }

        if(!Gdx.input.justTouched()) {
            return
        }

        val centerY = img.y + img.height * 0.5f
        val centerX = img.x + img.width * 0.5f

        // The hit box is the scaled sprite around its centre, because img.width and img.height are
        // unscaled.
        val left = centerX - img.width * 0.5f * scale
        val right = centerX + img.width * 0.5f * scale
        val top = centerY + img.height * 0.5f * scale
        val bottom = centerY - img.height * 0.5f * scale

        if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
            ResourceManager.playSE("DECIDE")
            parent.parent.parent.configWindowAppearFlag = true
            EffectManager.createEffect(EF_sw_character_only(parent.parent, enemy), EffectManager.EffectLayer.MIDDLE)
        }
    }
}
