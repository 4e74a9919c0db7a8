/*
 * Shows a one-time screen that asks where save data should go: it draws two tappable choices and
 * turns a tap into a confirmation dialog. Each frame, render runs update, which tests taps against
 * boxes measured from the same text layout that draw uses, and then draws the UI and the top-layer
 * effects. The parent's configWindowAppearFlag is set while a dialog is open, and each dialog
 * button clears it again. Confirming writes the storage choice and a first-launch marker to the
 * preferences, flushes them and switches to FirstLoadingScreen.
 */
package com.torvovan.gamemain.Loading

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout

/**起動直後一回のみ表示
 * セーブデータの保存場所を指定
 * PREFERENCEの"STORAGE_TO_SAVE"に値を入力
 * "SD_CARD"及び"PREFERENCE"
 * */
class SelectStorageScreen(parent:GameMain):ScreenEx(parent) {
    private val messages = FontManager.getFontImpl("MAKINAS64W2")
    /**
     * Shared by update and draw; each setText overwrites the measurement, so width and height only
     * describe the string set last.
     */
    private val layout = GlyphLayout()
    /**
     * Values put here are only written out by the flush in finalize.
     */
    private val preference = Gdx.app.getPreferences("com.torvovan")

    private val explainStr = "セーブデータの保存先を選択してください"
    private val explainStr2 = "(以後、コンフィグから変更できます)"
    private val sdCardStr = "SDカード (データ引継ぎ時は必ずこちらを選択して下さい)"
    private val preferenceStr = "端末のメモリ"

    override fun show() {
    }

    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() {
        parent.resume()
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun dispose() {
    }

    /**
     * Effects are drawn on the top layer after the UI block, so the dialogs appear over the choice
     * text.
     */
    override fun render(delta: Float) {
        update()

        EffectManager.update()
        DisplayManager.drawUI {
            draw()
        }
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    private fun update(){
        // While a dialog is open, taps that land under it cannot pick a choice again; justTouched
        // reports only a new touch, not a held one.
        if(!parent.configWindowAppearFlag && Gdx.input.justTouched()) {

            layout.setText(messages, sdCardStr)
            // The hit box covers the text, which draw() hangs below the same height fraction, and
            // half a line above it.
            // For example, with a width of 1280 and a text width of 600, the box runs from 340 to
            // 940.
            val left_sd = DisplayManager.width * 0.5f - layout.width * 0.5f
            val right_sd = left_sd + layout.width
            val bottom_sd = DisplayManager.height * 0.35f - layout.height
            val top_sd = DisplayManager.height * 0.35f + layout.height * 0.5f

            // The same box rule applies at 0.15 of the height; reusing layout is fine because the
            // SD card box is already held in the four values above.
            layout.setText(messages, preferenceStr)
            val left_pre = DisplayManager.width * 0.5f - layout.width * 0.5f
            val right_pre = left_pre + layout.width
            val bottom_pre = DisplayManager.height * 0.15f - layout.height
            val top_pre = DisplayManager.height * 0.15f + layout.height * 0.5f

            // The arguments go in the order left, right, top, bottom, and the SD card box is
            // tested first.
            if (DisplayManager.checkTouchPositionInnerRange(left_sd, right_sd, top_sd, bottom_sd)) {
                ResourceManager.playSE("DECIDE")
                confirmSetSdCardAsSaveLocation()
                // Set after the dialog is created; every button of the dialog resets it to false.
                parent.configWindowAppearFlag = true

            } else if (DisplayManager.checkTouchPositionInnerRange(
                    left_pre,
                    right_pre,
                    top_pre,
                    bottom_pre
                )
            ) {
                ResourceManager.playSE("DECIDE")
                confirmSetMemoryAsSaveLocation()
                parent.configWindowAppearFlag = true
            }
        }
    }

    /**
     * Checks that external storage is available, then that permission was granted. Either failure
     * opens a one-button notice that only clears the flag, so the player can choose again. The
     * confirmation dialog appears only when both checks pass.
     */
    private fun confirmSetSdCardAsSaveLocation(){
        if(!Gdx.files.isExternalStorageAvailable){
            EffectManager.createEffect(
                EF_one_button_window(this,
                    "使用可能な外部ストレージがありません",
                    DisplayManager.width * 0.4f, DisplayManager.height * 0.2f){
                    parent.configWindowAppearFlag = false
                },
                EffectManager.EffectLayer.TOP)
        }else if(!parent.externalStoragePermitted){
            EffectManager.createEffect(
                EF_one_button_window(this,
                    "外部ストレージの使用権限がありません",
                    DisplayManager.width * 0.4f, DisplayManager.height * 0.2f){
                    parent.configWindowAppearFlag = false
                },
                EffectManager.EffectLayer.TOP)
        }else {
            EffectManager.createEffect(
                EF_two_button_window(this,
                    "外部ストレージにセーブデータを保存してよろしいですか？",
                    DisplayManager.width * 0.5f, DisplayManager.height * 0.2f,
                    {
                        decideSaveToSDCard()
                        parent.configWindowAppearFlag = false
                    }, {
                        parent.configWindowAppearFlag = false
                    }),
                EffectManager.EffectLayer.TOP
            )
        }
    }

    /**
     * Device memory has no precondition, so this goes straight to confirmation.
     */
    private fun confirmSetMemoryAsSaveLocation(){

        EffectManager.createEffect(
            EF_two_button_window(this,
                "端末のメモリにセーブデータを保存してよろしいですか？",
                DisplayManager.width * 0.5f, DisplayManager.height * 0.2f,
                {
                    decideSaveToPreference()
                    parent.configWindowAppearFlag = false
                } ,{
                    parent.configWindowAppearFlag = false
                }),
            EffectManager.EffectLayer.TOP)
    }

    /**
     * Flushes the FIRST_LAUNCH marker together with the STORAGE_TO_SAVE value put just before it,
     * so both persist at once, then replaces this screen.
     */
    private fun finalize(){
        ResourceManager.playSE("DECIDE")
        preference.putString("FIRST_LAUNCH","COMPLETE")
        preference.flush()
        parent.setScreen(FirstLoadingScreen(parent))
    }

    private fun decideSaveToSDCard(){
        // This must be put before finalize runs, because the flush there is what saves it.
        preference.putString("STORAGE_TO_SAVE","SD_CARD")
        finalize()
    }

    private fun decideSaveToPreference(){
        preference.putString("STORAGE_TO_SAVE","PREFERENCE")
        finalize()
    }

    /**
     * Each line is centred by subtracting half of its measured width from the screen centre. The
     * heights 0.35 and 0.15 must match the fractions used for the hit boxes in update.
     */
    private fun draw(){

        layout.setText(messages, explainStr)
        messages.draw(DisplayManager.batch, explainStr,
            DisplayManager.width * 0.5f - layout.width * 0.5f,
            DisplayManager.height * 0.75f)

        layout.setText(messages, explainStr2)
        messages.draw(DisplayManager.batch, explainStr2,
            DisplayManager.width * 0.5f - layout.width * 0.5f,
            DisplayManager.height * 0.65f)


        layout.setText(messages, sdCardStr)
        messages.draw(DisplayManager.batch, sdCardStr,
            DisplayManager.width * 0.5f - layout.width * 0.5f,
            DisplayManager.height * 0.35f)

        layout.setText(messages, preferenceStr)
        messages.draw(DisplayManager.batch, preferenceStr,
            DisplayManager.width * 0.5f - layout.width * 0.5f,
            DisplayManager.height * 0.15f)

    }



}
