/*
 * Category button for the dictionary screen that fades in over 15 frames. After that, each frame
 * it checks for a tap inside its image, trimmed by fixed margins. A hit makes its category current
 * on the parent screen, resets the page scroll and calls changeCategory(true). Once the parent's
 * returnFlag is seen after the fade-in, it fades out over 15 frames and then sets deleteFlag.
 */
package com.torvovan.gamemain.Effect.Title.Dictionary

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.DictionaryScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

/**
 * 図鑑シーン用カテゴリ選択ボタンを表現するエフェクトクラス
 */
class EF_dictionary_button (val parent: DictionaryScreen, x: Float, y: Float, texture_key: String, val category: DictionaryScreen.Category) : NormalUIEffect(){

    /** カウンター(主に登場用) */
    private var counter = 0

    /** 破棄用カウンター */
    private var deleteCounter = 0

    /** 破棄準備フラグ */
    private var prepareDeleteFlag = false

    /** ボタンの画像(スプライト) */
    private val img: Sprite

    // 透明度変化用アルファ値
    private var alpha = 0f

    init {
        // スプライトの設定
        this.img = Sprite(ResourceManager.getTexture(texture_key))
        this.img.setPosition(x, y)
    }

    override fun update() {
        // 破棄準備中
        if(prepareDeleteFlag){
            // 現在の画面の破棄時カウンターが必定値を超えるまで半透明へ
            if(deleteCounter < 15) {
                // 15 steps of 0.066 add up to 0.99, so alpha peaks near 0.99 after the fade-in and
                // ends near 0.0 here, not exactly at 1 or 0.
                alpha -= 0.066f
                deleteCounter++
            }else{
                deleteFlag = true
            }
        }
        // 通常時(スクロール機構はない)
        else {
            if(counter < 15){
                // カウンター値が必定値を超えるまで濃くなるのを続ける
                alpha += 0.066f
                counter++
            }
            else{
                // returnFlag is only checked after the fade-in completes; controlTouch still runs
                // in the frame where the fade-out begins.
                if(parent.returnFlag){
                    prepareDeleteFlag = true
                }
                // カウンター値が必定値を超えたら、ボタン選択後の動きに移行する
                controlTouch()
            }
        }
    }

    override fun draw() {
        // 指定しておいた透明度である程度の透明をかけつつ描画
        this.img.draw(DisplayManager.batch, alpha)
    }

    /**
     * ボタンのタッチ後の処理系
     */
    private fun controlTouch(){
        // Taps are ignored while the config window of the parent's parent is shown, and on the
        // button for the category already selected, so re-tapping it does not reset the scroll.
        if(!this.parent.parent.configWindowAppearFlag && this.parent.nowCategory != this.category) {
            if (Gdx.input.justTouched()) {
                // 画像外を若干外すための定数(端をタッチしたらボタンが選択されないように)
                val buttonUnnecessaryWidth = 103f
                val buttonUnnecessaryHeight = 24f

                // Example: a 400-wide image at x=100 accepts touches only from x 203 to 397.
                val leftX = img.x + buttonUnnecessaryWidth
                val rightX = img.x + img.width - buttonUnnecessaryWidth
                val bottomY = img.y + buttonUnnecessaryHeight
                val topY = img.y + img.height - buttonUnnecessaryHeight

                // ボタンの内部
                // 画像の端をある程度削ったものが判定基準となる
                if (DisplayManager.checkTouchPositionInnerRange(leftX, rightX, topY, bottomY)) {
                    ResourceManager.playSE("DECIDE")
                    this.parent.nowCategory = this.category
                    this.parent.pageScrollY = 0f
                    this.parent.changeCategory(true)
                }
            }
        }
    }
}
