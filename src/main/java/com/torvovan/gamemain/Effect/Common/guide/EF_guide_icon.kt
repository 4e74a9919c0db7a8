/*
 * Fades a guide icon in over 15 frames. Once it is fully shown, a tap opens a guide window on the
 * top effect layer and sets the owner's config flag, so further taps do nothing until that flag is
 * cleared.
 */
package com.torvovan.gamemain.Effect.Common.guide

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_guide_icon(parent: ScreenEx, x: Float, y: Float) //x,yの座標指定は中心点としての指定を行う!
    : NormalUIEffect()
{
    //**** 変数宣言 ****
    val parent: ScreenEx
    private val img: Sprite
    private var counter: Int
    private var alpha: Float

    //**** 関数宣言 ****//
    init //変数の初期化を行う関数
    {
        //**** 変数の初期化 ****//
        this.parent = parent
        img = Sprite(ResourceManager.getTexture("GUIDE"))
        counter = 0
        alpha = 0.0f

        //**** 画像の設定を行う ****//
        img.setPosition(x - 48, y - 48)
    }

    override fun update()
    {
        //**** 毎フレームの処理 ****//
        if (!parent.parent.configWindowAppearFlag
            && counter >= 15 && Gdx.input.justTouched() &&
            DisplayManager.checkTouchPositionInnerImg(img))
        {
            ResourceManager.playSE("DECIDE")
            EffectManager.createEffect(
                EF_guide_window_parent(parent),
                EffectManager.EffectLayer.TOP
            )
            parent.parent.configWindowAppearFlag = true
        }

        if (counter < 15)
        {
            // Fifteen steps of 0.0666 bring alpha to about 0.999. The counter keeps rising
            // afterwards, which keeps the tap check above enabled.
            alpha += 0.0666f
        }

        counter++
    }

    override fun draw()
    {
        img.draw(DisplayManager.batch, alpha)
    }
}
