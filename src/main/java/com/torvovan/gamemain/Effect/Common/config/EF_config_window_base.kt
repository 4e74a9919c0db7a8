/*
 * Provides the shared base for configuration popups, which are UI effects. The init block loads
 * the frame, dimming overlay, font, buttons and volume bars, and places the window at the screen
 * centre with zero size so subclasses can grow it outward. Subclasses drive the animation through
 * counter, x, y, width and height. changeStorage opens a confirmation or notice dialog on the TOP
 * layer and raises subWindowAppearFlag so subclasses ignore touches until a dialog callback lowers
 * it. dispose releases the font and writes the current SE and BGM volumes to save data before
 * flushing.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.EffectManager.EffectLayer.TOP
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite

abstract class EF_config_window_base(val parent: ScreenEx) : NormalUIEffect() {
    /**
     * Nine-patch frame with 8 pixel borders scaled fivefold; subclasses draw it at x, y, width and
     * height each frame.
     */
    protected val window: NinePatch
    /**
     * Dimming overlay; it starts fully transparent and is scaled 100 times so it covers the
     * screen, and subclasses fade it in and out.
     */
    protected val black: Sprite
    protected val messages: BitmapFont
    /**
     * Buttons start far off screen so touch-position checks cannot hit them until a subclass lays
     * them out.
     */
    protected val closeButton: Sprite
    protected val saveDataButton: Sprite
    //設定関係の変数
    protected val bgmVolumeMsg: String
    protected val seVolumeMsg: String
    protected val bgmVolumeBar: Sprite
    protected val seVolumeBar: Sprite
    /**
     * Animation frame counter; subclasses count it up while opening and down while closing.
     */
    protected var counter: Int
    /**
     * Starts at the screen centre while width and height are zero, so growing the size while
     * moving x and y keeps the window centred.
     */
    protected var x: Float
    protected var y: Float
    //窓描画時の横の幅、縦の幅
    protected var width: Float = 0f
    protected var height: Float = 0f
    /**
     * True while opening or open; setting it false makes a subclass run its closing animation.
     */
    var appearFlag: Boolean = true
    /**
     * True while a dialog from changeStorage or a subclass is on screen.
     */
    protected var subWindowAppearFlag = false
    init {
        window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
        window.scale(5f, 5f)
        black = Sprite(ResourceManager.getTexture("BLACK"))
        black.setAlpha(0f)
        black.setScale(100f)
        messages = FontManager.generateFont("MAKINAS", 64, Color.WHITE, 5f, Color.BLACK, 2, 2, Color.YELLOW)
        closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
        closeButton.setPosition(-9999f, -9999f)
        saveDataButton = Sprite(ResourceManager.getTexture("SAVE_DATA_BUTTON"))
        saveDataButton.setPosition(-9999f, -9999f)

        bgmVolumeMsg = "BGM音量"
        seVolumeMsg = "SE音量"
        bgmVolumeBar = Sprite(ResourceManager.getTexture("CONFIG_BAR"))
        seVolumeBar = Sprite(ResourceManager.getTexture("CONFIG_BAR"))
        counter = 0
        x = DisplayManager.width * 0.5f
        y = DisplayManager.height * 0.5f
    }

    override fun dispose() {
        messages.dispose()
        // Both volumes are saved before flushData, so a single flush writes them together.
        SaveDataManager.saveData("SE_VOLUME", ResourceManager.seVolume)
        SaveDataManager.saveData("BGM_VOLUME", ResourceManager.bgmVolume)
        SaveDataManager.flushData()
    }
    protected fun changeStorage() {
        //保存先の変更
        if (Gdx.app.getPreferences("com.torvovan").getString("STORAGE_TO_SAVE") == "SD_CARD") {
            // Yes switches to preference storage and shows a notice whose button clears the flag;
            // No clears the flag directly.
            EffectManager.createEffect(
                EF_two_button_window(
                    parent, "保存先を端末メモリに変更してよろしいですか？",
                    DisplayManager.width * 0.45f, DisplayManager.height * 0.2f,
                    { SaveDataManager.changeStorageToPreferenceStorage()
                        EffectManager.createEffect(EF_one_button_window(parent, "保存先を端末メモリへ変更しました",
                            DisplayManager.width * 0.35f, DisplayManager.height * 0.2f,
                            { subWindowAppearFlag = false }
                        ), TOP)
                    },
                    { subWindowAppearFlag = false }
                ), TOP)
        }else {//preferencesに「保存先」を示す項目がない場合も考慮
            // External storage must be available and permitted through
            // parent.parent.externalStoragePermitted; otherwise only a one-button notice is shown.
            if (Gdx.files.isExternalStorageAvailable) {
                if (parent.parent.externalStoragePermitted) {
                    EffectManager.createEffect(
                        EF_two_button_window(
                            parent, "保存先を外部ストレージに変更してよろしいですか？",
                            DisplayManager.width * 0.45f, DisplayManager.height * 0.2f,
                            { SaveDataManager.changeStorageToExternalStorage()
                                EffectManager.createEffect(EF_one_button_window(parent, "保存先を外部ストレージへ変更しました",
                                    DisplayManager.width * 0.35f, DisplayManager.height * 0.2f,
                                    { subWindowAppearFlag = false }
                                ), TOP)
                            },
                            { subWindowAppearFlag = false }
                        ), TOP)
                }else {
                    EffectManager.createEffect(
                        EF_one_button_window(
                            parent, "変更先の外部ストレージの使用権限がありません",
                            DisplayManager.width * 0.4f, DisplayManager.height * 0.2f,
                            { subWindowAppearFlag = false }
                        ),
                        TOP
                    )
                }
            }else{
                EffectManager.createEffect(
                    EF_one_button_window(
                        parent, "変更先の外部ストレージがありません",
                        DisplayManager.width * 0.35f, DisplayManager.height * 0.2f,
                        { subWindowAppearFlag = false }
                    ),
                    TOP
                )
            }
        }
        // Set on every branch after the dialog is queued; each dialog's button lambdas are what
        // clear it again.
        subWindowAppearFlag = true
    }
}
