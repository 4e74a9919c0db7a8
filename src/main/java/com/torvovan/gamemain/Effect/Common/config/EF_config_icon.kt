/*
 * Shows a config button that fades in, then opens a config window when tapped. During the first 15
 * updates the button fades in and ignores taps. After that, a tap inside the sprite adds a config
 * window effect on the TOP layer. Talk and battle screens get the game config window and any other
 * screen gets the title one. It then sets parent.parent.configWindowAppearFlag, so no further
 * window opens while that flag stays true.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_config_icon(
        val parent: ScreenEx,
        x: Float,
        y: Float
) : NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("CONFIG"))
    private var alpha = 0f
    private var counter = 0

    init {
        //指定座標から48ずらして配置する
        img.setPosition(x - 48f, y - 48f)
    }

    override fun dispose() {
    }

    override fun update() {
        //画像をタッチして触れたらコンフィグウィンドウ呼び出し
        if (!parent.parent.configWindowAppearFlag) {
            // Taps are accepted only after the fade-in has finished.
            if (counter >= 15 && Gdx.input.justTouched()) {
                if (DisplayManager.checkTouchPositionInnerImg(img)) {
                    //タッチされるとSEが流れる
                    ResourceManager.playSE("DECIDE")
                    //シーンごとにオブジェクトを分ける
                    //会話画面
                    if (parent.parent.screen is TalkScreen) {
                        // The talk and battle branches create the same window type.
                        EffectManager.createEffect(EF_game_config_window(parent), EffectManager.EffectLayer.TOP)
                    }
                    //戦闘画面
                    else if (parent.parent.screen is BattleScreen) {
                        EffectManager.createEffect(EF_game_config_window(parent), EffectManager.EffectLayer.TOP)
                    }
                    //それ以外
                    else {
                        EffectManager.createEffect(EF_title_config_window(parent), EffectManager.EffectLayer.TOP)
                    }
                    //コンフィグウィンドウ表示中フラグをONにする
                    parent.parent.configWindowAppearFlag = true
                }
            }
        }
        //フェードイン処理
        if(counter < 15) {
            // Fifteen steps of 0.0666 bring alpha to about 0.999.
            alpha += 0.0666f
        }

        counter++
    }

    override fun draw() {
        // Alpha is passed to draw each frame, so the fade needs no sprite colour change.
        img.draw(DisplayManager.batch, alpha)
    }
}
