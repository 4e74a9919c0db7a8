/*
 * Shows a name centred horizontally at x that fades in, holds and fades out over a fixed number of
 * frames, then deletes itself. Each instance creates its own font and releases it in dispose.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.GlyphLayout

class EF_enemy_name (val name:String, val x:Float,val y:Float):NormalUIEffect(){
    private var alpha = 0f
    private var counter = 0
    private val font = FontManager.generateFont("NORMAL",48, Color.WHITE,3f)
    private val layout = GlyphLayout()

    init{
        font.color.a = 0f
        layout.setText(font,name)
    }

    override fun dispose() {
        font.dispose()
    }

    override fun update() {
        // Frames 0–29 raise alpha by 0.033 to about 0.99, frames 30–149 hold it, frames 150–179
        // lower it back to about zero, and frame 180 sets deleteFlag.
        when(counter){
            in 0..29 -> {
                alpha += 0.033f
                font.color.a = alpha
            }
            in 150..179 -> {
                alpha -= 0.033f
                font.color.a = alpha
            }
            180 -> {
                this.deleteFlag = true
            }
        }
        counter++
    }

    override fun draw() {
        font.draw(DisplayManager.batch,name,x - layout.width * 0.5f,y - layout.height * 0.5f)
    }
}
