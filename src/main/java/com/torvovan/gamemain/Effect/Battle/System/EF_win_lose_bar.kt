/*
 * Plays a win or lose banner. For the first 30 frames the bar grows vertically, then for the next
 * 30 a character image slides in from the right edge with the logo trailing it, and after that
 * everything stays where it is.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_win_lose_bar(winFlag : Boolean) : NormalUIEffect(){

    private val bar = Sprite(ResourceManager.getTexture("${if(winFlag) "WIN" else "LOSE"}_BAR"))

    private val characterTex = Sprite(ResourceManager.getTexture(if(winFlag) "KABAN7" else "KABAN6"))
    private val logo = Sprite(ResourceManager.getTexture(if(winFlag) "WIN_LOGO" else "LOSE_LOGO"))

    private var counter = 0

    private val baseHeight = bar.height

    init{
        bar.setScale(1f,0f)
        bar.setPosition(-700f,DisplayManager.height * 0.5f)

        logo.setScale(0.89f)
        characterTex.setScale(1.875f)

        characterTex.setPosition(DisplayManager.width,DisplayManager.height * 0.5f - characterTex.height * 0.5f)
        logo.setPosition(characterTex.x + characterTex.width + 100f,DisplayManager.height * 0.5f - logo.height * 0.5f)
    }

    override fun update(){
        if(counter < 30){
            // The y scale is sin(3·counter), rising from 0 to about 0.999 at counter 29; y stays
            // at the screen centre minus half the unscaled height, so with the sprite's centre
            // origin the bar opens about the middle.
            bar.setScale(1f,MathUtils.sinDeg(counter * 3f))
            bar.y = DisplayManager.height * 0.5f - baseHeight * 0.5f
        }else if(counter < 60){
            // x eases from the right edge toward 0.15 of the screen width as sin((counter-30)·3)
            // rises, and the logo is kept 100 pixels past the character's unscaled width.
            characterTex.x = DisplayManager.width - DisplayManager.width * 0.85f * MathUtils.sinDeg((counter - 30) * 3f)
            logo.x = characterTex.x + characterTex.width + 100f
        }

        counter++
    }

    override fun draw(){
        bar.draw(DisplayManager.batch)
        characterTex.draw(DisplayManager.batch)
        logo.draw(DisplayManager.batch)
    }
}
