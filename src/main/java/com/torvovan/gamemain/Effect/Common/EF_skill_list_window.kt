/*
 * Shows a character's skills as tappable frames inside a window that opens and closes like the
 * message dialog. init builds buttonList once from friends.skillList; update animates the window
 * open over appearTime frames, then handles touches on the close button or on a skill frame. A
 * skill frame opens an EF_skill_explain_window on the TOP layer and pauses this effect until that
 * window's callback clears childWindowAppearFlag. After the close button, the window shrinks back,
 * then finishFunc runs and deleteFlag is set.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_skill_explain_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_skill_list_window(
    val parent: ScreenEx,
    private val finishFunc : () -> Unit,
    private val friends : CharacterBase
) : NormalUIEffect(){
    val window : NinePatch = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
    private var x : Float = 0f
    private var y : Float = 0f
    private var width : Float
    private var height : Float
    private var counter = 0
    private val appearTime = 15
    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private var deleteCounter = 0
    private var pushedFlag = false
    private val font = FontManager.getFontImpl("NORMAL32W2")
    private val layout = com.badlogic.gdx.graphics.g2d.GlyphLayout()
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
    /**
     * Each entry pairs a skill entry from friends.skillList, whose first string is shown as the
     * label, with the frame sprite that acts as its button.
     */
    private var buttonList = com.badlogic.gdx.utils.Array<kotlin.Pair<kotlin.Pair<String, kotlin.Pair<String, String>>, Sprite>>()
    private var childWindowAppearFlag = false
    private var coverAlpha = 0f
    private val screenCover = Sprite(ResourceManager.getTexture("BLACK"))
    init{
        width = 0f
        height = 0f
        x = DisplayManager.width * 0.5f
        y = DisplayManager.height * 0.5f
        window.scale(5f, 5f)
        pinch.x = -9999f
        closeButton.setPosition(DisplayManager.width * 0.5f - closeButton.width * 0.5f,
            DisplayManager.height * 0.045f)
        loadSkillList()
    }
    override fun update() {
        // paused while a skill explanation window is open
        if(!childWindowAppearFlag){
            // Steps chosen so that after 15 frames the window is 40% of the screen wide and 95%
            // high, with its corner at 30% and 2.5% of the screen size, so it stays centred.
            val add_x = DisplayManager.width * 0.2f / appearTime
            val add_y = DisplayManager.height * 0.475f / appearTime
            if(!pushedFlag){
                if(counter < appearTime){
                    x -= add_x
                    y -= add_y
                    width += add_x * 2
                    height += add_y * 2
                    // After 15 frames coverAlpha reaches about 0.495, and closing subtracts the
                    // same amount back to about 0.
                    coverAlpha += 0.033f
                    counter++
                }
                if(counter == appearTime){
                    if(Gdx.input.justTouched()){
                        if(DisplayManager.checkTouchPositionInnerImg(closeButton)){
                            ResourceManager.playSE("DECIDE")
                            pushedFlag = true
                        }
                        else{
                            // Every frame hit by the touch opens its own explanation window; the
                            // skill entry's second string goes through toInt, so it must hold an
                            // integer or a NumberFormatException is thrown.
                            for(elem in buttonList){
                                if(DisplayManager.checkTouchPositionInnerImg(elem.second)){
                                    ResourceManager.playSE("DECIDE")
                                    EffectManager.createEffect(
                                        EF_skill_explain_window(parent,
                                        elem.first.first,
                                        elem.first.second.first.toInt(),
                                        elem.first.second.second) { childWindowAppearFlag = false },
                                        EffectManager.EffectLayer.TOP)
                                    childWindowAppearFlag = true
                                }
                            }
                        }
                    }
                }
            }
            else{
                if(deleteCounter < appearTime){
                    x += add_x
                    y += add_y
                    width -= add_x * 2
                    height -= add_y * 2
                    coverAlpha -= 0.033f
                    deleteCounter++
                }
                else{
                    finishFunc.invoke()
                    deleteFlag = true
                }
            }
        }
    }
    override fun draw(){
        pinch.draw(DisplayManager.batch, 1f)
        screenCover.draw(DisplayManager.batch, coverAlpha)
        window.draw(DisplayManager.batch, x, y, width, height)
        // Contents appear only when fully open and vanish as soon as closing starts.
        if(counter == appearTime && !pushedFlag){
            for((i, elem) in buttonList.withIndex()){
                elem.second.draw(DisplayManager.batch)
                layout.setText(font, elem.first.first)
                // The text y uses the same 96-pixel step per index as loadSkillList, and
                // buttonList holds only listed skills in order, so each label lines up with its
                // own frame.
                font.draw(DisplayManager.batch,
                    elem.first.first,
                    DisplayManager.width * 0.5f - layout.width * 0.5f,
                    DisplayManager.height * 0.875f +  layout.height * 1.875f + 5f - i * 96f)
            }
            closeButton.draw(DisplayManager.batch)
        }
    }
    private fun loadSkillList(){
        var i = 0
        // normal attack and defend are not listed
        for(elem in friends.skillList){
            if(elem.first != "通常攻撃" && elem.first != "防御"){
                val sprite = Sprite(ResourceManager.getTexture("SKILL_LIST_FRAME"))
                // Frames stack downward from 87.5% of the screen height; i counts only listed
                // skills, so skipped entries leave no gap.
                sprite.setPosition(DisplayManager.width * 0.5f - sprite.width * 0.5f,
                    DisplayManager.height * 0.875f - i * 96f)
                buttonList.add(Pair(elem, sprite))
                i++
            }
        }
    }
}
