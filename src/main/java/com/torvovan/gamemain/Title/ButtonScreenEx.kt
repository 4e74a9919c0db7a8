/*
 * Gives button screens vertical drag scrolling. Each frame a subclass calls controlTouchAndScroll,
 * which adds the finger's vertical movement since the last frame to pageScrollY and clamps the
 * result to 0..maxScrollY. beforeTouchY holds -1 whenever no drag is in progress.
 */
package com.torvovan.gamemain.Title

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout

abstract class ButtonScreenEx(parent :GameMain) :ScreenEx(parent) {
    //フォント
    val buttonFont = FontManager.getFontImpl("NORMAL64W3")!!

    //文字列構造体
    val shareLayout = GlyphLayout()

    //スクロール用ページy値
    var pageScrollY = 0F

    //最大スクロールy値
    protected var maxScrollY = 0F

    //スクロール可能フラグ
    var scrollFlag = false

    //ドラッグ中の前フレームでのtouchY
    private var beforeTouchY = -1F

    //タッチのコントロールとスクロール座標制御
    protected fun controlTouchAndScroll(){
        //タッチの制御
        if(Gdx.input.isTouched){
            // Only touches inside the middle 80% of the screen on both axes scroll; for example, a
            // width of 1000 gives left 100 and right 900.
            val left = DisplayManager.width * 0.1F
            val right = DisplayManager.width * 0.9F
            val bottom = DisplayManager.height * 0.1F
            val top = DisplayManager.height * 0.9F

            if(DisplayManager.checkTouchPositionInnerRange(left,right,top,bottom)){
                val touch_position = DisplayManager.calcTouchPosition()
                // A value of -1 means the drag has just begun, so the first frame moves the page
                // by zero.
                if(beforeTouchY == -1F){
                    beforeTouchY = touch_position.y
                }

                // If beforeTouchY was 300 and the touch is now at 320, pageScrollY grows by 20.
                pageScrollY -= (beforeTouchY - touch_position.y)


                // Clamp so the page never scrolls above the top or past maxScrollY.
                if(pageScrollY < 0F){
                    pageScrollY = 0F
                }else if(pageScrollY > maxScrollY){
                    pageScrollY = maxScrollY
                }

                beforeTouchY = touch_position.y
            }else{
                // Leaving the area or lifting the finger ends the drag, so the next touch doesn't
                // jump by the gap.
                beforeTouchY = -1F
            }
        }else{
            beforeTouchY = -1F
        }

    }

}
