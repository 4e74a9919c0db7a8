/*
 * Draws the "Now Loading..." text at a fixed height and sways it sideways around 60% of the screen
 * width. The font is generated in init and released in dispose.
 */
package com.torvovan.gamemain.Effect.Loading

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.math.MathUtils

class EF_loading_str:NormalUIEffect() {

    //表示する文言「Now Loading...」
    private val message = "Now Loading..."
    private val charSize = 64

    //フォント
    private val nowLoading:BitmapFont
    private var x = 0f
    private var y:Float
    private val baseX:Float

    private var counter = 0

    init{
        nowLoading = FontManager.generateFont("JELLEE", charSize)
        this.baseX = DisplayManager.width * 0.6f
        // The text sits charSize (64) pixels up from the bottom.
        y = charSize + 0f

    }

    override fun dispose() {
        nowLoading.dispose()
    }

    /**
     * The sway amplitude is 64*14*0.1 = 89.6 pixels for the 14-character message, and at 3° per
     * update it repeats every 120 updates.
     */
    override fun update() {
        //ちょっとグネグネさせる
        x = baseX + (charSize * message.length) * 0.1f * MathUtils.sinDeg(counter * 3f)
        counter++
    }

    override fun draw() {
        nowLoading.draw(DisplayManager.batch,message,x,y)
    }
}
