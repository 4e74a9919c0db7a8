/*
 * Base for title-scene windows: each update grows the window sprite's X scale from 0 to scaleX
 * over 10 frames, then calls the subclass's contentTouched every frame. When the parent screen's
 * nextFlag or returnFlag is set, or pushedFlag is set, it instead shrinks the window over 10
 * frames, then calls destructor and sets deleteFlag. draw always draws the window, and adds
 * drawContent only while the window is fully open and no exit flag is set.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.Sprite

/**
 * タイトルシーンで使用するウィンドウを表現するエフェクトクラスの親クラス
 */
abstract class EF_title_window_base(val parent: ScreenEx, x: Float, y: Float, private val scaleX: Float, private val scaleY: Float) : NormalUIEffect(){

    /** ウィンドウの画像 */
    protected val img = Sprite(ResourceManager.getTexture("TITLE_WINDOW"))

    /** カウンター(主に登場用) */
    private var counter = 0

    /** 破棄用カウンター */
    private var deleteCounter = 0

    /** 出現モーションにかける時間量(カウンター) */
    private val appearTime = 10

    /** 出現モーションの拡大率加算値 */
    private val addScale = scaleX / appearTime

    /** このウィンドウが選択された(push)ことを示すフラグ */
    var pushedFlag = false

    init {
        this.img.setPosition(x, y)
        // Starts with X scale 0 so the window opens sideways; the Y scale stays at scaleY the
        // whole time.
        this.img.setScale(0f, scaleY)
    }

    override fun update() {
        if (this.parent.nextFlag || this.parent.returnFlag || pushedFlag) {
            // 次のシーンに飛ぶとき・戻るとき・あるいはウィンドウが選択された場合、このUIを消す
            if (deleteCounter < appearTime) {
                // だんだん縮小し消える
                this.img.setScale(scaleX-(deleteCounter+1)*addScale, scaleY)
                // Example with scaleX 1: addScale is 0.1, so deleteCounter 0 to 9 gives scales 0.9
                // down to 0.0, and the window reaches zero on the tenth frame.
                this.deleteCounter++
            } else {
                // 破棄用カウンターが必定値を超えたら、破棄時の処理を呼んで破棄フラグを立てる
                this.destructor()
                this.deleteFlag = true
            }
        } else {
            // 通常時
            if (this.counter < this.appearTime) {
                // カウンター値が必定値を超えるまで大きくなるのを続ける
                this.img.setScale((this.counter+1)*this.addScale, this.scaleY)
                this.counter++
            } else {
                // カウンター値が必定値を超えたら、出現後の動きに移行する（毎フレーム呼ばれる）
                this.contentTouched()
            }
        }
    }

    override fun draw() {
        this.img.draw(DisplayManager.batch)
        // counter equals appearTime only once the opening has finished, so content is never drawn
        // during the grow or shrink motion.
        if (this.counter == this.appearTime && !this.parent.nextFlag && !this.parent.returnFlag && !pushedFlag) {
            // 出現時以外、フラグが立っていなければ、子クラス内で設定されたウィンドウの内容を描画
            this.drawContent()
        }
    }

    // ウィンドウ登場後から消えるまでの処理に関する設定(必定値分拡大が終わった後呼ばれる)
    abstract fun contentTouched()

    // このエフェクト破棄時に行われる処理を行う
    abstract fun destructor()

    // ウィンドウ表面に描画したい内容はこの中でまとめて記述(ウィンドウ表面にテキストを書き込む等)
    abstract fun drawContent()
}
