/*
 * Draws a message box near the top of the battle screen and removes itself either after a fixed
 * frame count or when a caller-supplied condition holds. update only decides deletion. draw paints
 * the pinch image, then the nine-patch frame, then the message on top, measuring the text through
 * the battle screen's shared layout rather than FontManager's.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_battle_message_window(
    //呼び出し元のバトル画面
    val parent: BattleScreen,
    //使用する文字列
    val message: String,
    //一定時間後削除か否か、trueの場合は一定時間が経過すると削除される
    private val timeLimitFlag: Boolean,
    //timeLimitFlagが偽の場合、この条件が成立したときに削除される
    private val deleteCondition: () -> Boolean
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

    //カウンター
    private var counter = 0
    /**
     * Built in init from the window texture with an 8-pixel unstretched border on every side, so
     * the corners keep their size when stretched to 1400x100.
     */
    val window: NinePatch
    private val timeLimit = 120

    //枠の幅
    //枠の高さ
    private val width = 1400f
    private val height = 100f
    /**
     * Centers the 1400-wide box horizontally. For example, on a 1920-wide display x is 960 - 700 =
     * 260.
     */
    private val x: Float = DisplayManager.width * 0.5f - width * 0.5f
    private val y: Float = DisplayManager.height * 0.75f + 30f
    private val font: BitmapFont = FontManager.getFontImpl("TALK64W4")
    private val pinch: Image

    init {

        //コンフィグウィンドウのテクスチャからNinePatchを作る
        val texture = ResourceManager.getTexture("CONFIG_WINDOW")
        window = NinePatch(texture, 8, 8, 8, 8)
        pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
        pinch.x = -9999f
    }

    override fun update() {

        //timeLimitFlagが真でcounterが限界値に達したときか、削除条件が成立したときに削除
        if (timeLimitFlag) {
            // With timeLimitFlag true, the counter climbs from 0 to 120, deleteFlag is set on the
            // 121st call, and deleteCondition is never invoked. With it false, deleteCondition is
            // polled once per frame and the counter never moves.
            if (counter < timeLimit) counter++
            else deleteFlag = true
        } else if (deleteCondition()) deleteFlag = true
    }

    override fun draw() {

        //ピンチの画像を描画
        pinch.draw(DisplayManager.batch, 1f)

        //ウィンドウを描画して、その上に文字列を描く
        window.draw(DisplayManager.batch, x, y, width, height)

        //実際表示する文字列を指定位置に描画
        parent.shareLayout.setText(font, message)
        // The text is centered on the screen's middle rather than on x. The vertical position is y
        // plus 1.5 times the measured text height, so 48-pixel-high text is drawn at y + 72,
        // inside the 100-high box.
        font.draw(
            DisplayManager.batch,
            message,
            DisplayManager.width * 0.5f - parent.shareLayout.width * 0.5f,
            y + parent.shareLayout.height * 1.5f
        )
    }
}
