/*
 * Plays the title intro on a frame counter. show() starts a fade-in from black, and each render
 * calls update(), then advances and draws the effect layers from BOTTOM to TOP. Characters appear
 * every 30 frames during the first 120 frames. The buttons and corner icons come at frame 149 and
 * the logo at 179. The counter stops at 180, so each of these effects is created only once.
 */
package com.torvovan.gamemain.Title

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_fadein
import com.torvovan.gamemain.Effect.Common.config.EF_config_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_icon
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_button
import com.torvovan.gamemain.Effect.Title.First.EF_title_button
import com.torvovan.gamemain.Effect.Title.First.EF_title_character
import com.torvovan.gamemain.Effect.Title.First.EF_title_logo
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ScreenEx

class TitleFirstScreen(parent: GameMain) : ScreenEx(parent) {

    // 画面表示からの経過フレーム数
    private var counter: Int = 0

    override fun render(delta: Float) {

        update()

        EffectManager.update()

        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun pause() {
    }

    override fun resume() {
        parent.resume()
    }

    override fun hide() {
    }

    override fun dispose() {
    }

    override fun show() {
        EffectManager.createEffect(EF_fadein(60, 150, "BLACK"), EffectManager.EffectLayer.BOTTOM)
    }

    /**
     * 状態の更新
     */
    private fun update() {
        // Keeps the character index counter / 30 in the range 0..3.
        if(counter < 120) {
            setCharacter()
        }

        // Capping at 180 keeps the counter from reaching 149 or 179 again.
        if(counter < 180) {
            counter++
        }

        // This check runs after the increment, so it fires on the update where the counter first
        // becomes 149.
        if(counter == 149) {
            EffectManager.createEffect(EF_title_button(parent), EffectManager.EffectLayer.MIDDLE)
            val x_fix: Float = 212f
            // Places the config icon 212 from the right edge, and the guide icon at the left edge
            // on the same row.
            var x: Float = DisplayManager.width - x_fix
            var y: Float = 0f
            EffectManager.createEffect(EF_config_icon(this, x, y), EffectManager.EffectLayer.MIDDLE)
            EffectManager.createEffect(EF_guide_icon(this, 0f, y), EffectManager.EffectLayer.MIDDLE)
            EffectManager.createEffect(EF_sandstar_confirm_button(this, DisplayManager.width - 215f, 240f + y), EffectManager.EffectLayer.MIDDLE)
        }
        else if(counter == 179) {
            EffectManager.createEffect(EF_title_logo(), EffectManager.EffectLayer.MIDDLE)
        }
    }

    /**
     * キャラクターの設定
     *
     */
    private fun setCharacter() {
        // Each position is a fraction of the current display size minus 256, which is half of the
        // 512 sprite size; the arrays are rebuilt on every call.
        val x_array: Array<Float> = arrayOf(DisplayManager.width * 0.40f - 256f, DisplayManager.width * 0.85f - 256f, DisplayManager.width * 0.250f - 256f, DisplayManager.width * 1.02f - 256f)
        val y_array: Array<Float> = arrayOf(DisplayManager.height * 0.575f - 256f, DisplayManager.height * 0.575f - 256f, DisplayManager.height * 1f - 256f, DisplayManager.height * 1f - 256f)
        val name_array: Array<String> = arrayOf("ARAISAN", "FENNEK", "SERVAL", "KABAN")
        // The last two characters go on BOTTOM, so they are drawn beneath the first two.
        val layer_array: Array<EffectManager.EffectLayer> = arrayOf(EffectManager.EffectLayer.MIDDLE, EffectManager.EffectLayer.MIDDLE, EffectManager.EffectLayer.BOTTOM, EffectManager.EffectLayer.BOTTOM)

        // Fires at counter 0, 30, 60 and 90 for indices 0 to 3, passing 150, 120, 90 and 60 as the
        // last argument.
        if(counter % 30 == 0) EffectManager.createEffect(EF_title_character(name_array[counter / 30], x_array[counter / 30], y_array[counter / 30], 512f, 512f, 150 - (counter / 30) * 30), layer_array[counter / 30])
    }
}
