/*
 * A message window with yes and no buttons: it runs the matching callback, then clears appearFlag
 * to close itself.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_two_button_window(
        parent:ScreenEx,
        messageStr:String,
        width:Float,
        height:Float,
        private val yesFunc: () ->Unit,
        private val noFunc: () ->Unit,

): EF_message_window_base(parent, messageStr, width, height) {

    //はいボタン
    private val yesButton = Sprite(ResourceManager.getTexture("YES_BUTTON"))
    //いいえボタン
    private val noButton = Sprite(ResourceManager.getTexture("NO_BUTTON"))

    override fun setComponent() {
        // The buttons are centered at 35% and 65% of screen width and raised 35% of their own
        // height above the window's y.
        yesButton.setPosition(DisplayManager.width * 0.35f - yesButton.width * 0.5f,
                y + yesButton.height * 0.35f)
        noButton.setPosition(DisplayManager.width * 0.65f - noButton.width * 0.5f,
                y + noButton.height * 0.35f)
    }

    override fun checkTouched() {
        // Yes is checked first, so a touch inside both picks yes. A touch on neither does nothing.
        if(DisplayManager.checkTouchPositionInnerImg(yesButton)) {
            ResourceManager.playSE("DECIDE")
            yesFunc.invoke()
            appearFlag = false
        } else if (DisplayManager.checkTouchPositionInnerImg(noButton)){
            ResourceManager.playSE("DECIDE")
            noFunc.invoke()
            appearFlag = false
        }
    }

    override fun draw() {
        super.draw()
        // The buttons are drawn only on frames where the inherited counter equals exactly 15.
        if(counter == 15) {
            yesButton.draw(DisplayManager.batch)
            noButton.draw(DisplayManager.batch)
        }
    }
}
