/*
 * Shows a guide menu as an overlay effect. Over 15 updates it grows a nine-patch window outward
 * from the screen centre while fading in a black layer, then places the title-guide, battle-guide
 * and close buttons. Once it is open, touching a guide button spawns an EF_guide_window_child on
 * the top layer and sets childAppearFlag, and touches are ignored while that flag stays set.
 * Touching close runs the same animation backwards. The shared counter drives both directions and
 * also decides when the buttons are drawn.
 */
package com.torvovan.gamemain.Effect.Common.guide

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_guide_window_parent(val parent:ScreenEx):NormalUIEffect() {

    private var counter = 0
    private val window:NinePatch
    private val black:Sprite
    private val closeButton:Sprite
    private val titleButton:Sprite
    private val battleButton:Sprite
    private var x:Float
    private var y:Float
    private var width = 0f
    private var height = 0f
    private val messageFont:BitmapFont
    private val layout:GlyphLayout
    private var deletePrepareFlag = false
    private val pinch:Image
    var childAppearFlag = false
    init{
        window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"),8,8,8,8)
        black = Sprite(ResourceManager.getTexture("BLACK"))
        closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
        titleButton = Sprite(ResourceManager.getTexture("GUIDE_BUTTON_TITLE"))
        battleButton = Sprite(ResourceManager.getTexture("GUIDE_BUTTON_BATTLE"))

        // The window starts as a zero-sized rectangle at the screen centre; growth shifts the
        // corner by one step and widens by two steps, so it stays centred.
        x = DisplayManager.width * 0.5f
        y = DisplayManager.height * 0.5f
        messageFont = FontManager.generateFont("MAKINAS",64,
            Color.WHITE, 5f,Color.BLACK,
            2,2,Color.YELLOW)

        layout = GlyphLayout()
        pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))


        // Scaling the nine-patch enlarges its 8-pixel borders five times over.
        window.scale(5f,5f)
        black.setAlpha(0f)
        // The black sprite is enlarged 100 times and starts invisible, for use as a dimming layer
        // behind the window.
        black.setScale(100f)

        // Buttons are parked far off-screen until opening finishes at counter 15, when update
        // gives them their real positions.
        closeButton.setPosition(-9999f,-9999f)
        titleButton.setPosition(-9999f,-9999f)
        battleButton.setPosition(-9999f,-9999f)

        pinch.x = -9999f

    }

    override fun dispose() {

    }

    override fun update() {
        //値をいじって演出を変更する
        val add_x = -DisplayManager.width * 0.35f / 15f
        val add_y = -DisplayManager.height * 0.25f / 15f
        if(!deletePrepareFlag){
            if(counter < 15){
                x += add_x
                y += add_y
                width += (-add_x) * 2f
                height += (-add_y) * 2f

                // Alpha is set before the increment, so it rises from 0 to 14*0.05 = 0.7.
                black.setAlpha(counter * 0.05f)
                counter++

                if(counter == 15){
                    // Buttons are centred horizontally in the window at fixed heights of 340, 190
                    // and 20 above its bottom edge.
                    titleButton.setPosition(x + width * 0.5f - titleButton.width * 0.5f,y + 340f)
                    battleButton.setPosition(x + width * 0.5f - battleButton.width * 0.5f,y + 190f)
                    closeButton.setPosition(x + width * 0.5f - closeButton.width * 0.5f,y + 20f)


                }
            }else{
                //タッチでの選択処理
                if(!childAppearFlag) {
                    // Only one button reacts to a touch; close is tested first.
                    if (Gdx.input.justTouched()) {
                        if (DisplayManager.checkTouchPositionInnerImg(closeButton)) {
                            ResourceManager.playSE("DECIDE")
                            deletePrepareFlag = true
                        } else if(DisplayManager.checkTouchPositionInnerImg(titleButton)){
                            ResourceManager.playSE("DECIDE")
                            EffectManager.createEffect(EF_guide_window_child(this, "GUIDE_BUTTON_TITLE"), EffectManager.EffectLayer.TOP)
                            childAppearFlag = true
                        }else if(DisplayManager.checkTouchPositionInnerImg(battleButton)){
                            ResourceManager.playSE("DECIDE")
                            EffectManager.createEffect(EF_guide_window_child(this, "GUIDE_BUTTON_BATTLE"), EffectManager.EffectLayer.TOP)
                            childAppearFlag = true
                        }
                    }
                }
            }
        }else{

            // This undoes one growth step, so after 15 updates the window is back to zero size at
            // the centre; alpha starts at 15*0.05 = 0.75 and falls.
            x -= add_x
            y -= add_y
            width += add_x * 2f
            height += add_y * 2f
            black.setAlpha(counter * 0.05f)
            counter--
            if(counter == 0){
                // Once fully closed, the effect clears the flag on the screen's parent and flags
                // itself for removal.
                parent.parent.configWindowAppearFlag = false
                deleteFlag = true
            }
        }



    }

    override fun draw() {
        pinch.draw(DisplayManager.batch,1f)
        black.draw(DisplayManager.batch)
        window.draw(DisplayManager.batch,x,y,width,height)
        // Buttons and labels appear only while counter is exactly 15, so they vanish on the first
        // closing update.
        if(counter == 15){
            titleButton.draw(DisplayManager.batch)
            battleButton.draw(DisplayManager.batch)
            closeButton.draw(DisplayManager.batch)

            var str = "たたかい以外に関するガイド"
            layout.setText(messageFont,str)
            // Each label is centred on its button: half the text width left of the button centre,
            // and half the text height above it.
            messageFont.draw(DisplayManager.batch,str,titleButton.x + titleButton.width * 0.5f - layout.width * 0.5f,
                titleButton.y + titleButton.height * 0.5f + layout.height * 0.5f)

            str = "たたかいに関するガイド"
            layout.setText(messageFont,str)
            messageFont.draw(DisplayManager.batch,str,battleButton.x + battleButton.width * 0.5f - layout.width * 0.5f,
                battleButton.y + battleButton.height * 0.5f + layout.height * 0.5f)


        }

    }
}
