/*
 * Character frame in the dictionary list: draws a frame sprite plus the character sprite (skipped
 * when questionFlag is set), fading in over 15 frames. It fades out when the parent's returnFlag
 * is set, and deletes itself at once when the parent's nowCategory no longer matches its category.
 * While scrolling is enabled its Y follows parent.pageScrollY from baseY. Its centre Y is measured
 * against the 450–900 band, and outside that band it is dimmed. A tap inside the frame plays a
 * sound and creates an EF_introduce_window on the top layer.
 */
package com.torvovan.gamemain.Effect.Title.Dictionary

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.DictionaryScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

/**
 * 図鑑シーン用キャラフレームを描画するためのエフェクトクラス
 */
class EF_dictionary_frame(val parent: DictionaryScreen, x: Float, y: Float, private val questionFlag: Boolean, private val category: DictionaryScreen.Category, private val name: String, private val textureKey: String, remakeFlag: Boolean) : NormalUIEffect(){

    /** フレームの画像(スプライト) */
    private val img: Sprite

    /** キャラクターの画像 */
    private var characterImg : Sprite

    /** キャラクター画像のサイズにかける割合(フレーム基準に合わせて) */
    private val scale = 0.55f

    // キャラクター画像固定値
    private val fixX = if(this.textureKey == "BOSS") -55f else 135f
    /**
     * The BOSS texture uses different offsets. Example: a normal frame at (300, 600) puts the
     * character at (165, 503).
     */
    private val fixY = if(this.textureKey == "BOSS") 0f else 97f

    // スクロール時の基準座標
    private var baseY = 0f

    /** カウンター(主に登場用) */
    private var counter = 0

    /** 破棄用カウンター */
    private var deleteCounter = 0

    /** 破棄準備フラグ */
    private var prepareDeleteFlag = false

    /** タッチを無効にするフラグ */
    private var guardFromTouchFlag = false

    /** タッチし続けたフレーム数(タップかスワイプかの判定用) */
    private var touchedCounter = 0

    /** タッチ開始時にフレーム内を押したかのフラグ */
    private var selectedAfterSwipeFlag = false

    // 透明度変化用アルファ値
    private var alpha = 0f

    init {
        // フレームスプライトの設定
        this.img = Sprite(ResourceManager.getTexture(if(this.questionFlag) "DICTIONARY_FRAME_Q" else "DICTIONARY_FRAME"))
        this.img.setPosition(x, y)
        // キャラクタースプライトの設定
        this.characterImg = Sprite(ResourceManager.getTexture(textureKey))
        this.characterImg.setScale(this.scale)
        this.characterImg.setPosition(x - this.fixX, y - this.fixY)
        // baseY keeps the unscrolled position; scrolled Y is always recomputed as baseY +
        // pageScrollY, never accumulated.
        this.baseY = this.img.y
        // 再生成設定
        if(remakeFlag){
            // 再生成時は両方のスプライトの座標・アルファ値を設定しておく
            img.y  = this.baseY+this.parent.pageScrollY
            characterImg.y = img.y - fixY
            // Setting counter to 15 skips the fade-in. The alpha set below lasts only until the
            // first draw, where limitDrawRange replaces it.
            counter = 15
            // 範囲外に出たら薄くする
            val judgeY = this.img.y + this.img.height*0.5f
            val topLimit = 900f
            val underLimit = 450f
            alpha = if(judgeY < underLimit || judgeY > topLimit) 0.025f else 0.066f
        }
    }

    override fun update() {
        // 範囲外は薄くするための判定値と上下限値
        val judgeY = this.img.y + this.img.height*0.5f
        val topLimit = 900f
        val underLimit = 450f

        // 破棄準備中
        if(prepareDeleteFlag){
            if(deleteCounter < 15) {
                // 現在の画面の破棄時カウンターが必定値を超えるまで半透明へ
                // 範囲外に既に出ている場合は微小な透明度変化とする
                alpha -= if(judgeY < underLimit || judgeY > topLimit) 0.025f else 0.066f
                deleteCounter++
            }else{
                deleteFlag = true
            }
        }
        // 通常時
        else {
            if(counter < 15){
                // カウンター値が必定値を超えるまで濃くなるのを続ける
                // 範囲外に出ているかどうかで透明度の変化量を変える
                alpha += if(judgeY < underLimit || judgeY > topLimit) 0.025f else 0.066f
                counter++
            }
            else{
                // returnFlag wins over a category change. A category change deletes with no fade,
                // and touch handling still runs in this frame.
                if(parent.returnFlag){
                    prepareDeleteFlag = true
                } else if(category != this.parent.nowCategory){
                    // カテゴリが切り替わったらこのフレームを破棄する
                    deleteFlag = true
                }
                // カウンター値が必定値を超えたら、フレーム選択後の動きに移行する
                if(parent.scrollFlag){
                    controlTouchAndScroll()
                }
                else{
                    controlTouch()
                }
            }
        }
    }

    override fun draw() {
        // Called only when fully faded in and not deleting, so it never overrides the fade steps.
        if(!prepareDeleteFlag && counter == 15) {
            limitDrawRange()
        }
        // 指定しておいた透明度である程度の透明をかけつつ描画
        img.draw(DisplayManager.batch, alpha)
        if(!this.questionFlag) {
            characterImg.draw(DisplayManager.batch, alpha)
        }
    }

    /**
     * フレームのタッチ後の処理系
     * スクロールできない場合
     */
    private fun controlTouch(){
        if(!this.parent.parent.configWindowAppearFlag && !guardFromTouchFlag){
            if(Gdx.input.justTouched()){
                // フレーム判定
                if(DisplayManager.checkTouchPositionInnerImg(this.img)) {
                    ResourceManager.playSE("DECIDE")
                    // 紹介ウィンドウを作成
                    EffectManager.createEffect(EF_introduce_window(this.parent, this.name, this.textureKey), EffectManager.EffectLayer.TOP)
                }
            }
        }
    }

    /**
     * フレームのタッチ後→スクロール処理系
     * スクロールできる場合
     */
    private fun controlTouchAndScroll(){
        if(!this.parent.parent.configWindowAppearFlag) {
            // The press frame only records whether the press began inside the frame. Later held
            // frames move the sprites and count, so the press frame itself is not counted.
            if (Gdx.input.justTouched()) {
                // フレーム判定
                if (DisplayManager.checkTouchPositionInnerImg(this.img)) {
                    selectedAfterSwipeFlag = true
                }
            } else if (Gdx.input.isTouched()) {
                // タッチ中はスクロール量に合わせて座標を更新
                img.y = baseY + this.parent.pageScrollY
                characterImg.y = img.y - fixY
                // タッチ中のフレーム数を数える
                touchedCounter++
            }

            // On release, fewer than 5 held frames counts as a tap rather than a swipe. The press
            // must also have started inside the frame, and the centre must be strictly inside the
            // band, so 450 and 900 are rejected here even though limitDrawRange treats them as in
            // range.
            if (!Gdx.input.isTouched()) {
                if(touchedCounter < 5){
                    // フレーム判定に入っているか再度チェック(範囲外なら何もしない)
                    val judgeY = this.img.y + this.img.height*0.5f
                    val topLimit = 900f
                    val underLimit = 450f
                    if(judgeY <= underLimit || judgeY >= topLimit) {
                        return
                    }
                    // 現在の状態によって条件分岐(スワイプ後選択可能か否か)
                    if (selectedAfterSwipeFlag) {
                        ResourceManager.playSE("DECIDE")
                        // 紹介ウィンドウを作成
                        EffectManager.createEffect(EF_introduce_window(this.parent, this.name, this.textureKey), EffectManager.EffectLayer.TOP)
                    }
                }
                // Runs on every untouched frame that gets this far, so each new press starts from
                // zero.
                touchedCounter = 0
                selectedAfterSwipeFlag = false
            }
        }
    }

    /**
     * フレームの固定枠から出ているかそうでないかなどの描画判断処理系
     * 透明具合を管理する
     */
    private fun limitDrawRange(){
        // 上⇔下の一定範囲を超えたら、範囲から出た部分の絵を透明にし切り取っているようなエモーションを作り出す
        val judgeY = this.img.y + this.img.height*0.5f
        val topLimit = 900f
        val underLimit = 450f
        // 半透明の部分の許容範囲↓
        val baseAlphaAtScroll = 10f
        if(judgeY < underLimit){
            // Example: judgeY 445 gives (445−450+10)/10 = 0.5, /1.875 ≈ 0.267, so alpha ≈ 0.642.
            // It nears 0.908 at the limit, jumps to 1 inside, and is held at 0.375 below 440.
            alpha = 0.375f + ((judgeY-underLimit+baseAlphaAtScroll)/baseAlphaAtScroll)/1.875f
            if(judgeY < underLimit-baseAlphaAtScroll) alpha = 0.375f
        } else if(judgeY > topLimit){
            // This mirrors the lower case: judgeY 905 gives (910−905)/10 = 0.5, again alpha ≈
            // 0.642, and above 910 it is held at 0.375.
            alpha = 0.375f + (((topLimit+baseAlphaAtScroll)-judgeY)/baseAlphaAtScroll)/1.875f
            if(judgeY > topLimit+baseAlphaAtScroll) alpha = 0.375f
        } else {
            alpha = 1f
        }
    }

}
