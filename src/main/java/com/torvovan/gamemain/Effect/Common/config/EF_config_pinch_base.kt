/*
 * Base class for a slider knob: an Image actor added to DisplayManager.eventRoot that slides
 * between left and left + width. Each update removes the effect once the parent window's
 * appearFlag is false. Otherwise it runs controlTouch to drag the knob, then the subclass's
 * controlPinch to turn the knob position into a setting.
 */
package com.torvovan.gamemain.Effect.Common.config

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.ui.Image

/**
 * ピンチ使用パターンの基底クラス
 */
abstract class EF_config_pinch_base(
        val parent: EF_config_window_base,
        val left: Float,
        top: Float,
        base_volume: Int,
        width: Float
) : NormalUIEffect() {
    /**
     * This is the knob's travel, which is the track width minus the knob width.
     */
    var width: Float = width
    protected val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private var homingFlag = false
    /**
     * Subclasses compare this with the live setting to tell which side changed it.
     */
    protected var saveVolume = base_volume

    override fun dispose() {
        pinch.clear()
        pinch.remove()
    }

    init {
        //ピンチを付けて新たにイベントアクターを表示する
        DisplayManager.eventRoot.addActor(pinch)
        // With a 300 track and a 32 knob, travel is 268, and base_volume 50 puts x at left + 134.
        this.width -= pinch.width
        //配置する
        val rate_of_volume = base_volume * 0.01f
        pinch.x = left + this.width * rate_of_volume
        pinch.y = top
    }

    override fun update() {
        if (!parent.appearFlag) {
            deleteFlag = true
            return
        }

        controlTouch()
        // Dragging runs first, so controlPinch reads this frame's knob position.
        controlPinch()
    }

    override fun draw() {
        pinch.draw(DisplayManager.batch, 1f)
    }

    /**
     * ピンチへのタッチ
     */
    private fun controlTouch() {
        if (Gdx.input.isTouched) {
            //タッチ開始～スライドタッチ＝表示されているピンチが追従する
            val touch_pos = DisplayManager.calcTouchPosition()
            //あんまり厳密にやるとタッチ判定外に指が出た瞬間にタッチがキャンセルされてしまうので
            //大雑把な範囲で構わない
            val margin = 64f
            // The knob follows only after a touch lands within 64 of it, and it stays latched
            // until release.
            if (!homingFlag) {
                val left = pinch.x - margin
                val right = pinch.width + pinch.x + margin
                val bottom = pinch.y - margin
                val top = pinch.height + pinch.y + margin
                if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                    homingFlag = true
                }
            } else if (touch_pos.y > pinch.y - margin && touch_pos.y < pinch.y + pinch.height + margin) {
                // The knob's left edge tracks the finger and is clamped to the travel range.
                pinch.x = touch_pos.x
                if (pinch.x < left) {
                    pinch.x = left
                } else if (pinch.x > left + width) {
                    pinch.x = left + width
                }
            }
        } else {
            homingFlag = false
        }
    }

    /**
     * ピンチを制御する。
     */
    abstract fun controlPinch()
}
