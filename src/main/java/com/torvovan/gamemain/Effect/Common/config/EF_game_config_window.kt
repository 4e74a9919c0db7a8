/*
 * Implements the in-game settings window on top of the shared config base. Each update call
 * advances a 15-frame opening animation; on the fifteenth frame it lays out the volume bars and
 * buttons and spawns the pinch and arrow-icon effects on the TOP layer. While open, it handles
 * taps on the close, save-storage and return-to-title buttons. After appearFlag turns false, the
 * animation runs in reverse, and at counter zero the effect clears
 * parent.parent.configWindowAppearFlag and marks itself for deletion. draw shows the window
 * contents only when counter equals 15.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.EffectManager.EffectLayer.TOP
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_game_config_window(parent: ScreenEx) : EF_config_window_base(parent) {
    /**
     * Only its x is moved off screen at first; the layout step sets its real position.
     */
    private val returnTitleButton: Sprite
    init {
        returnTitleButton = Sprite(ResourceManager.getTexture("RETURN_TITLE_BUTTON"))
        returnTitleButton.x = -9999f
    }
    override fun update() {
        // Per-frame step. With a 1920-wide display, add_x is 51.2, so after 15 frames x is 192 and
        // width is 1536, which is 80% of the screen, centred.
        val add_x = DisplayManager.width * 0.4f / 15
        val add_y = DisplayManager.height * 0.4f / 15
        if (appearFlag) {
            if (counter < 15) {
                x -= add_x
                y -= add_y
                width += add_x * 2
                height += add_y * 2
                // Alpha is set before the increment, so it ramps from 0 to 0.7 while opening.
                black.setAlpha((0.05f * counter))
                counter++
                //出現しきった後
                if (counter == 15) {
                    // Centres the bars horizontally inside the final window.
                    val bar_x = x + width * 0.5f - bgmVolumeBar.width * 0.5f
                    val bgm_volume_bar_y = y + 650
                    val se_volume_bar_y = y + 390
                    bgmVolumeBar.setPosition(bar_x, bgm_volume_bar_y)
                    seVolumeBar.setPosition(bar_x, se_volume_bar_y)
                    val se_volume = ResourceManager.seVolume
                    val bgm_volume = ResourceManager.bgmVolume
                    // The pinch sits 268 right of and 35 below the bar; the 1080f passed here
                    // recurs below as bar_x + 1080 in the right icon's position.
                    EffectManager.createEffect(
                        EF_bgm_config_pinch(this, bar_x + 268, bgm_volume_bar_y - 35, se_volume, 1080f),
                        TOP
                    )
                    EffectManager.createEffect(
                        EF_se_config_pinch(this, bar_x + 268, se_volume_bar_y - 35, bgm_volume, 1080f),
                        TOP
                    )
                    //ピンチを動かすアイコン（左）
                    var icon_x = (bar_x - x) * 0.5f + x + 130
                    EffectManager.createEffect(EF_bgm_config_tri_icon(this, icon_x, bgm_volume_bar_y - 35, 0f), TOP)
                    EffectManager.createEffect(EF_se_config_tri_icon(this, icon_x, se_volume_bar_y - 35, 0f), TOP)
                    //ピンチを動かすアイコン（右）
                    icon_x = x + width - (x + width - (bar_x + 1080)) * 0.5f + 75
                    EffectManager.createEffect(EF_bgm_config_tri_icon(this, icon_x, bgm_volume_bar_y - 35, 180f), TOP)
                    EffectManager.createEffect(EF_se_config_tri_icon(this, icon_x, se_volume_bar_y - 35, 180f), TOP)
                    returnTitleButton.setPosition(x + 70, y + 180)
                    closeButton.setPosition(x + width - closeButton.width, y + 20)
                    saveDataButton.setPosition(x + 70, y + 45)
                }
            } else {
                // Taps are ignored while a dialog is up, and only the first matching button in
                // this order reacts.
                if (!subWindowAppearFlag && Gdx.input.justTouched()) {
                    if (DisplayManager.checkTouchPositionInnerImg(closeButton)) {
                        ResourceManager.playSE("DECIDE")
                        appearFlag = false
                    } else if (DisplayManager.checkTouchPositionInnerImg(saveDataButton)) {
                        ResourceManager.playSE("DECIDE")
                        changeStorage()
                    } else if (DisplayManager.checkTouchPositionInnerImg(returnTitleButton)) {
                        ResourceManager.playSE("DECIDE")
                        // Raised before the dialog is queued so the next frames ignore taps on
                        // this window.
                        subWindowAppearFlag = true
                        EffectManager.createEffect(
                            EF_two_button_window(
                                parent, "タイトルに戻りますか？",
                                DisplayManager.width * 0.3f, DisplayManager.height * 0.2f,
                                {
                                    // Yes sets parent.returnFlag and clears the config flag
                                    // directly, without running the closing animation.
                                    parent.returnFlag = true
                                    subWindowAppearFlag = false
                                    parent.parent.configWindowAppearFlag=false
                                },
                                { subWindowAppearFlag = false }
                            ),
                            TOP
                        )
                    }
                }
            }
        } else {
            // Mirrors the opening steps. Counter starts at 15, so 15 frames shrink the window back
            // to the centre, with alpha going from 0.75 down to 0.05.
            x += add_x
            y += add_y
            width -= add_x * 2
            height -= add_y * 2
            black.setAlpha((0.05f * counter))
            counter--
            if (counter == 0) {
                // Once fully shrunk, the flag is cleared and deleteFlag lets the effect be
                // removed.
                parent.parent.configWindowAppearFlag=false
                deleteFlag = true
            }
        }
    }
    override fun draw() {
        black.draw(DisplayManager.batch)
        window.draw(DisplayManager.batch, x, y, width, height)
        // During either animation, only the overlay and the frame are drawn.
        if (counter == 15) {
            messages.draw(DisplayManager.batch, bgmVolumeMsg, x + 40, y + 800)
            messages.draw(DisplayManager.batch, seVolumeMsg, x + 40, y + 540)
            bgmVolumeBar.draw(DisplayManager.batch)
            seVolumeBar.draw(DisplayManager.batch)
            closeButton.draw(DisplayManager.batch)
            saveDataButton.draw(DisplayManager.batch)
            returnTitleButton.draw(DisplayManager.batch)
        }
    }
}
