/*
 * Shows a rising or falling arrow-style image with an ATK or DEF label beside it, fading in,
 * holding, then fading out before deletion. init picks the texture, label and font and places the
 * scaled image left of x. update steps alpha and slides the image, and draw applies that alpha to
 * both the image and the label.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_buf_debuf_mark(
    // バフ・デバフ表示のエフェクト
    //変更するステータスの座標
    val x: Float,
    val y: Float,
    //変更するステータスの種類
    targetStatus: Status,
    //trueだとバフ、falseだとデバフで変更される
    private val statusUpFlag: Boolean
) : NormalUIEffect() {

    /* ------------------------------------------------------------------------------------------ */

/*
 ・ x/y .... 対象キャラの位置をもらい、それを利用して座標を決める
 　
 ・ targetStatus ... 変更したいステータス
 　
 ・ statusUpFlag .... trueでステータス上昇、falseでステータス低下を表す
 */

/* ------------------------------------------------------------------------------------------ */

    //透明度
    //カウンター
    private var alpha = 0f
    private var counter = 0
    private val img: Sprite
    private val message: String
    private val font: BitmapFont

    init {

        //上昇・低下に応じた画像
        img = Sprite(
            ResourceManager.getTexture(
                if (statusUpFlag) "STATUS_UP_MARK" else "STATUS_DOWN_MARK"
            )
        )

        //messageを変更するステータスに応じた表示文字列に
        message = when (targetStatus) {
            // The when has no else, so adding a value to Status requires a new branch here before
            // the code compiles.
            Status.ATK -> "ATK"
            Status.DEF -> "DEF"
        }

        //バフとデバフでフォントを切り替え
        font =
            FontManager.getFontImpl(if (statusUpFlag) "TALK64R2" else "TALK64B2")

        //表示位置の決定、「*0.5f」なのはなるべく真ん中になるようにするため
        val scale = 1.75f
        img.setScale(scale)
        // The offsets use the scaled size. For example, a 40x40 texture gives a corner at x - 70,
        // y - 35, which puts the image left of x and vertically around y.
        img.setPosition(x - img.width * scale, y - img.height * scale * 0.5f)
    }

    override fun update() {

        //少しずつ濃くした後、少しずつ薄くしてなくなるような演出
        if (counter < 10) alpha += 0.1F
        else if (counter in 20..29) alpha -= 0.1F

        //画像を上下に移動
        img.y += if (statusUpFlag) 2f else -2f
        // Alpha rises by 0.1 over counter values 0 to 9 to about 1, holds for 10 to 19, and falls
        // back toward 0 over 20 to 29. The image moves 2 pixels per call, 60 in all. Because the
        // check follows the increment, deleteFlag is set on the 30th call.
        counter++
        if (counter == 30) deleteFlag = true

    }

    override fun draw() {

        //画像を描画
        img.draw(DisplayManager.batch, alpha)

        //文字の透明度を合わせて、表示文字位置を決定
        font.getColor().a = alpha
        // The label sits 30 pixels right of x, and its vertical position follows the image as it
        // slides.
        font.draw(
            DisplayManager.batch,
            message,
            x + 30f,
            img.y + img.height * 1.75f * 0.5f
        )

        //変更された透明度を元に戻す
        font.getColor().a = 1F
    }

    //変更するステータス項目
    enum class Status {
        //攻撃力
        ATK,
        //防御力
        DEF
    }
}
