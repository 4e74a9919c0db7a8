/*
 * Message dialog with a single close button: once the base animation finishes, the button is
 * placed just above the window's bottom edge, and touching it plays a sound, starts the closing
 * animation and runs finalFunc.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_one_button_window(
    parent: ScreenEx,
    messageStr : String,
    width : Float,
    height : Float,
    private val finalFunc : () -> Unit
    ) : EF_message_window_base(parent, messageStr, width, height){
    private val button = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
        override fun setComponent() {
            button.setPosition(DisplayManager.width * 0.5f - button.width * 0.5f, y + button.height * 0.35f)
        }

        override fun checkTouched() {
            if(DisplayManager.checkTouchPositionInnerImg(button)){
                ResourceManager.playSE("DECIDE")
                appearFlag = false
                // finalFunc runs at the moment of the touch, before the 15-frame closing animation
                // has played.
                finalFunc.invoke()
            }
        }
        override fun draw(){
            super.draw()
            if(counter == 15)
                button.draw(DisplayManager.batch)
        }

    }
