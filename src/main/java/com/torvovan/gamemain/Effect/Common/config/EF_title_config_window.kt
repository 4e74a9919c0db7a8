/*
 * Animates a settings dialog over 15 frames. While appearFlag is set it grows the frame outward
 * and darkens a backdrop, and on the frame the counter reaches 15 it places the two volume bars,
 * creates one pinch and two triangle icons per bar on the top effect layer, and positions the
 * close and save buttons. At full size it routes taps to the close or save button unless a
 * sub-window is open. Clearing appearFlag makes later updates shrink the frame back in the same
 * steps, and at counter 0 the dialog clears the owner's config flag and marks itself for deletion.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx

class EF_title_config_window(parent:ScreenEx)
    :EF_config_window_base(parent)
{
    override fun update()
    {
        // These are per-frame steps: over 15 frames the window moves left by 40% of the screen
        // width and down by 32.5% of its height, and grows by twice those amounts.
        val add_x: Float = DisplayManager.width*0.4f/ 15f
        val add_y: Float = DisplayManager.height*0.325f/ 15f

        if(appearFlag) //展開状態の時
        {
            if(counter < 15)
            {
                x -= add_x
                y -= add_y
                width += add_x * 2
                height += add_y * 2
                // Backdrop alpha uses the counter before the increment, so it goes 0, 0.05, … up
                // to 0.7 on the last opening frame.
                black.setAlpha(counter * 0.05f)
                counter++

                if(counter == 15)
                {
                    // This layout runs once, on the frame the counter first reaches 15, so it uses
                    // the final window position and size.
                    val window_center:Float = x + width*0.5f
                    val bar_base_left:Float = window_center - bgmVolumeBar.width * 0.5f
                    val bgm_base_top:Float = y + 500f
                    val se_base_top:Float = y + 240f

                    //**** ボリュームバーの設置 ****//
                    bgmVolumeBar.setPosition(bar_base_left, bgm_base_top)
                    seVolumeBar.setPosition(bar_base_left, se_base_top)

                    //**** バーの種類ごとに専用のピンチを設置 ****//
                    val adjusted_bar:Float = bar_base_left + 268f
                    EffectManager.createEffect(
                        EF_bgm_config_pinch(
                            this,
                            adjusted_bar,
                            bgm_base_top - 35f, ResourceManager.seVolume, 1080f
                        ),
                        EffectManager.EffectLayer.TOP
                    )
                    EffectManager.createEffect(
                        EF_se_config_pinch(
                            this,
                            adjusted_bar,
                            se_base_top - 35f, ResourceManager.bgmVolume, 1080f
                        ),
                        EffectManager.EffectLayer.TOP
                    )

                    //**** ボリューム調整用のトライアングルアイコンの設置 ****//
                    var adjusted_x:Float = (bar_base_left - x) * 0.5f + x + 130f
                    EffectManager.createEffect(
                        EF_bgm_config_tri_icon(
                            this,
                            adjusted_x, bgm_base_top - 35f, 0f
                        ), EffectManager.EffectLayer.TOP
                    )
                    EffectManager.createEffect(
                        EF_se_config_tri_icon(
                            this,
                            adjusted_x, se_base_top - 35f, 0f
                        ), EffectManager.EffectLayer.TOP
                    )

                    // Right triangles sit halfway between the end of the 1080-unit track and the
                    // window's right edge, plus 75, and use angle 180.
                    adjusted_x = x + width - (x + width - (bar_base_left + 1080f)) * 0.5f
                    adjusted_x += 75f
                    EffectManager.createEffect(
                        EF_bgm_config_tri_icon(
                            this,
                            adjusted_x, bgm_base_top - 35f, 180f
                        ), EffectManager.EffectLayer.TOP
                    )
                    EffectManager.createEffect(
                        EF_se_config_tri_icon(
                            this,
                            adjusted_x, se_base_top - 35f, 180f
                        ), EffectManager.EffectLayer.TOP
                    )

                    closeButton.setPosition(x + width - closeButton.width, y + 20f)
                    saveDataButton.setPosition(x + 70f, y + 45f)
                }
            }
            else  //展開状態:最大
            {
                //展開後・削除前のイベントの取扱
                if(!subWindowAppearFlag && Gdx.input.justTouched())
                {
                    // Taps are ignored while subWindowAppearFlag is set. The close button only
                    // clears appearFlag, so the shrink begins on the next update.
                    if (DisplayManager.checkTouchPositionInnerImg(closeButton))
                    {
                        ResourceManager.playSE("DECIDE")
                        appearFlag = false
                    }
                    else if (DisplayManager.checkTouchPositionInnerImg(saveDataButton))
                    {
                        ResourceManager.playSE("DECIDE")
                        changeStorage()
                    }
                }
            }
        }
        else //閉じている状態の時
        {
            x += add_x
            y += add_y
            width -= add_x * 2;
            height -= add_y * 2
            // Alpha is read before the decrement, so the first closing frame shows 0.75 and the
            // last shows 0.05.
            black.setAlpha(counter * 0.05f)
            counter--

            if(counter == 0)
            {
                // The owner's config flag is cleared only once the shrink has fully finished, and
                // deleteFlag then marks this effect for removal.
                parent.parent.configWindowAppearFlag = false
                deleteFlag = true
            }
        }
    }

    override fun draw()
    {
        black.draw(DisplayManager.batch)
        window.draw(
            DisplayManager.batch,
            x, y, width, height
        )

        // Text, bars and buttons are drawn only at full size, which also hides them from the first
        // closing frame on.
        if (counter == 15)
        {
            messages.draw(
                DisplayManager.batch,
                bgmVolumeMsg, x + 40f, y + 650f
            )
            messages.draw(
                DisplayManager.batch,
                seVolumeMsg, x + 40f, y + 390f
            )

            bgmVolumeBar.draw(DisplayManager.batch)
            seVolumeBar.draw(DisplayManager.batch)
            closeButton.draw(DisplayManager.batch)
            saveDataButton.draw(DisplayManager.batch)
        }
    }
}
