/*
 * Shared animated message dialog: update grows a nine-patch window outward from the screen centre
 * over 15 frames while a black overlay darkens. It then hands control to subclasses through
 * setComponent, called once, and checkTouched, called on each new touch. Setting appearFlag to
 * false plays the same steps in reverse and sets deleteFlag when counter returns to 0. counter is
 * the shared state: draw shows the message, and subclasses their controls, only while it equals
 * 15.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

abstract class EF_message_window_base(
    val parent: ScreenEx,
    private val messageStr : String,
    val width : Float,
    val height : Float) : NormalUIEffect(){
        protected var counter = 0
        private var nowWidth = 0f
        private var nowHeight = 0f
        private val window : NinePatch = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
        private val black = Sprite(ResourceManager.getTexture("BLACK"))
        private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
        protected var x = DisplayManager.width * 0.5f
        protected var y = DisplayManager.height * 0.5f
        private val message = FontManager.getFontImpl("MAKINAS64W2")
        private val layout = com.badlogic.gdx.graphics.g2d.GlyphLayout()
        var appearFlag = true
        private val messageWidth : Float
    init{
        window.scale(5f, 5f)
        black.setAlpha(0f)
        // Scaled by 100 so the overlay spreads far beyond its texture size; its alpha follows
        // counter.
        black.setScale(100f)
        layout.setText(message, messageStr)
        messageWidth = layout.width
        pinch.x = 9999f
    }
    override fun dispose(){
        pinch.clear()
    }
    override fun update() {
        // Per-frame steps: with width 300, add_x is 20, so after 15 frames x has moved 300 left of
        // centre and nowWidth is 600, a window twice width centred on the screen.
        val add_x = width / 15f
        val add_y = height / 15f
        // open over 15 frames, then wait for touches; close by reversing the animation
        if(appearFlag){
            if(counter < 15){
                x -= add_x
                y -= add_y
                nowWidth += add_x * 2
                nowHeight += add_y * 2
                black.setAlpha(counter * 0.05f)
                counter++
                if(counter == 15)
                    setComponent()
            }
            else{
                if(Gdx.input.justTouched())
                    checkTouched()
            }
        }
        else{
            x += add_x
            y += add_y
            nowWidth -= add_x * 2
            nowHeight -= add_y * 2
            // Alpha is taken before counter drops, so closing starts from 0.75 and ends at 0.05 on
            // the last frame.
            black.setAlpha(counter * 0.05f)
            counter--
            if(counter == 0)
                deleteFlag = true
        }

    }
    override fun draw(){
        pinch.draw(DisplayManager.batch, 1f)
        black.draw(DisplayManager.batch)
        window.draw(DisplayManager.batch, x, y, nowWidth, nowHeight)
        if(counter == 15)
            message.draw(DisplayManager.batch, messageStr, DisplayManager.width * 0.5f - layout.width * 0.5f, DisplayManager.height * 0.6f)
    }
    abstract fun setComponent()
    abstract fun checkTouched()
}
