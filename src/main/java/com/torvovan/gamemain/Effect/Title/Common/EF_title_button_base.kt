/*
 * Base behaviour for title-menu buttons: each one fades in while sliding up over appearTime
 * frames, then waits for a tap. On scrolling screens it instead follows the parent's scroll offset
 * and treats only short touches as taps. A tap sets the parent's nextFlag and runs the subclass's
 * pushedFunction. From the next frame each button sharing that parent leaves: unpushed ones fade
 * out, and the pushed one hands over to an EF_move_button. Touches are ignored while the owner's
 * configWindowAppearFlag is set, and draw dims buttons near the screen edges.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ButtonScreenEx
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

abstract class EF_title_button_base(var parent: ButtonScreenEx,
                                    firstY: Float,
                                    val textureKey: String,
                                    val message: String,
                                    val id: Int
) : NormalUIEffect(){

    // 共通で使うX,Y座標
    protected var movedX = 0f
    protected var movedY = 0f

    protected val img = Sprite(ResourceManager.getTexture(textureKey))

    // 初期出現時間
    protected val appearTime = 15
    protected var counter = 0

    // 押された後の消える行動に使う時間
    protected var deleteCounter = 0
    protected var pushFlag = false

    // 文字を中央寄せにするか
    protected var centerAlignFlag = false

    // タッチ操作部分の制限フラグ
    protected var guardFromTouchFlag = false

    // 画像の透明度
    protected var alpha = 0f
    // 透明度を加算していく値
    private val addAlphaValue = 1f / appearTime
    // 出現時に上方向へスライドさせる量と、1フレームの移動量
    private val addFirstY = DisplayManager.height * 0.05f
    /**
     * The slide is 5% of the screen height spread over 15 frames. init lowers the sprite by this
     * amount, so the sprite ends centred on firstY.
     */
    private val addYValue = addFirstY / appearTime

    // スクロールの基準となる画像のY座標
    private var baseY = 0f

    // タッチ時間と、スライド後に押したかどうか
    private var touchedCounter = 0
    /**
     * touchedCounter counts frames held after the touch-down frame; selectedAfterSwipeFlag records
     * that the touch began inside this button's hit area.
     */
    private var selectedAfterSwipeFlag = false

    // 遷移の種類は継承先で決める
    protected lateinit var titleScreenType : GameMain.TitleScreenType
    // 押した後に実行する処理は継承したクラスによって変える
    protected lateinit var pushedFunction : () -> Unit



    init {
        // 画像のX座標をセット
        DisplayManager.movePositionScreenCentor(img)
        // Y座標のセット。出現時にスライドさせる分だけ下げておく
        img.setPosition(img.x, firstY - img.height * 0.5f - addFirstY)
    }


    /**
     * pushedFunction and titleScreenType are lateinit, so a subclass must assign both before the
     * button is pushed, or reading them throws.
     */
    abstract fun setPushedFunction()

    override fun update() {
        // 次の画面へ移動する場合や戻る場合はフェードアウトさせて消す
        if(parent.nextFlag || parent.returnFlag){
            if(pushFlag == false){
                // Unpushed buttons fade with alpha = 1 - deleteCounter/15, reaching 0 on frame 15,
                // and set deleteFlag the frame after.
                if(deleteCounter < appearTime) {
                    deleteCounter++
                    alpha = 1f - addAlphaValue * deleteCounter
                } else{
                    deleteFlag = true
                }
            } else{
                // ボタンを押された場合のエフェクト処理
                EffectManager.createEffect(
                    EF_move_button(
                        parent, img.x, img.y,
                        movedX, movedY, textureKey, titleScreenType, centerAlignFlag, message
                    ),
                    EffectManager.EffectLayer.HIGH
                )
                // The pushed button removes itself in the same frame it spawns the move effect on
                // the high layer, passing its position, texture, text and target screen type.
                deleteFlag = true
            }
        } else{
            // ボタンが出現中の場合
            if(counter < appearTime){
                counter++
                alpha = addAlphaValue * counter
                img.y += addYValue
                if(counter == appearTime){
                    // baseY is the settled position that scroll offsets are added to.
                    baseY = img.y
                }
            } else{
                if(parent.scrollFlag){
                    // スクロールフラグがある場合
                    controlTouchAndScroll()
                } else{
                    controlTouch()
                }
                alpha = 1f
            }
        }
    }
    // 殆ど同じ処理なので共通化
    override fun draw(){
        // 出現時の描写
        // ボタンシーンへの描写の時はスクロールを使わないから使う時のみ処理分岐したい
        if(parent is ModeSelectScreen){
            alpha = 1f
        } else{
            // Buttons with id below 4 are dimmed only after appearing, while higher ids are dimmed
            // from their first frame.
            if(id < 4){
                if(counter >= appearTime){
                    limitDrawRange()
                }
            } else{
                limitDrawRange()
            }
        }
        img.draw(DisplayManager.batch, alpha)
        // 文字の描写。
        // 360の余白を調整しやすくするため別変数に代入
        val space_width = 360f
        val space_height = 40f
        parent.shareLayout.setText(parent.buttonFont, message)
        val textX = if(centerAlignFlag){
            img.x + img.width * 0.5f - parent.shareLayout.width * 0.5f
        } else{
            // Left-aligned text starts past the 360-pixel side margin plus 2.5% of the remaining
            // width. Vertically it is centred on a point 80% up the area inside the 40-pixel
            // margins.
            img.x + space_width + (img.width - 2 * space_width) * 0.025f
        }
        parent.buttonFont.color.a = alpha
        parent.buttonFont.draw(
            DisplayManager.batch,
            message,
            textX,
            img.y + space_height + 0.8f * (img.height - 2 * space_height)- parent.shareLayout.height * 0.5f
        )
        // The font belongs to the parent and is shared, so its alpha is restored after drawing.
        parent.buttonFont.color.a = 1f
    }
    // 描写範囲を画面に制限させる
    private fun limitDrawRange(){
        val centerY = img.y + img.height * 0.5f
        val topLimit = 900f
        val bottomLimit = 240f
        val baseAlphaAtScroll = 10f
        if(centerY < bottomLimit){
            // Between 230 and 240, alpha rises linearly: a centreY of 240 gives 10/10/1.875+0.375
            // ≈ 0.91, and 230 gives 0.375, which is also the floor below that. The top edge
            // mirrors this between 900 and 910. Inside 240..900, alpha keeps its value from
            // update.
            alpha = (centerY - bottomLimit + baseAlphaAtScroll)/ baseAlphaAtScroll / 1.875f + 0.375f
            // 透明度の下限を設ける
            if(centerY < bottomLimit - baseAlphaAtScroll){
                alpha = 0.375f
            }
        } else if(centerY > topLimit){
            alpha = (topLimit + baseAlphaAtScroll - centerY)/ baseAlphaAtScroll / 1.875f + 0.375f
            // 透明度の下限を設ける
            if(centerY > topLimit + baseAlphaAtScroll){
                alpha = 0.375f
            }
        }
    }


    // 押された時の処理
    private fun controlTouch(){
        // 設定画面が開いている、あるいはタッチ操作が許されていない場合はタッチ操作させない
        if(parent.parent.configWindowAppearFlag || guardFromTouchFlag) return
        if(Gdx.input.justTouched()){
            // 画像から余白を除いた範囲を判定範囲にする
            val space_width = 360f
            val space_height = 40f
            val left = img.x + space_width
            val right = img.x + img.width - space_width
            val bottom = img.y + space_height
            val top = img.y + img.height - space_height
            // Only the sprite area inset by 360 pixels horizontally and 40 vertically is
            // hit-tested, and the button with that exact waiting message never reacts.
            if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom) && message != "次回の配信をお待ちください……"){
                // SE再生
                ResourceManager.playSE("DECIDE")
                pushFlag = true
                // nextFlag makes each button on this parent take the leaving branch of update from
                // the next frame; this one, having pushFlag set, spawns the move effect.
                parent.nextFlag = true
                // 継承先で設定された処理を実行
                pushedFunction()
            }
        }
    }

    // タッチと現在の座標によってフラグの有無を決める
    private fun controlTouchAndScroll(){
        // 設定画面が開いている場合
        if(parent.parent.configWindowAppearFlag) return
        // スワイプ後に押したかどうかで処理をわける
        if(Gdx.input.justTouched()){
            // 画像から余白を除いた範囲を判定範囲にする
            val space_width = 360f
            val space_height = 40f
            val left = img.x + space_width
            val right = img.x + img.width - space_width
            val bottom = img.y + space_height
            val top = img.y + img.height - space_height
            if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom) && message != "次回の配信をお待ちください……"){
                selectedAfterSwipeFlag = true
            }
        } else if(Gdx.input.isTouched){
            // タッチし続けている場合
            // スクロールに従って移動させる
            img.y = baseY + parent.pageScrollY
            touchedCounter++
        }
        // タッチ中なら処理を終える
        if(Gdx.input.isTouched) return
        // タッチ時間が短ければ
        if(touchedCounter < 5){
            // 一定座標内にてタッチをしていればそのタッチを実行
            val centerY = img.y + img.height * 0.5f
            val bottomLimit = 240f
            val topLimit = 900f
            if(centerY <= bottomLimit ||
                centerY >= topLimit) return
            if(selectedAfterSwipeFlag){
                ResourceManager.playSE("DECIDE")
                pushFlag = true
                parent.nextFlag = true
                pushedFunction()
                return
            }
        }
        // 処理が終わっていなければタッチと押された時間をリセットしてもう一度
        touchedCounter = 0
        selectedAfterSwipeFlag = false
    }

}
