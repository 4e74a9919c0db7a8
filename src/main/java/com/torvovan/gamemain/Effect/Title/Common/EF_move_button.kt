/*
 * Title button with a text label that slides from its first position toward a moved position while
 * shrinking. It fades out and deletes itself once the title screen type chosen in GameMain equals
 * deleteTitleScreenType. It owns a generated font, released in dispose, whose alpha and scale are
 * changed directly alongside the sprite. The label is laid out inside the image with 360 px
 * horizontal and 40 px vertical margins.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_move_button(
    val parent: ScreenEx,
    private var firstX: Float,
    private var firstY: Float,
    private var movedX: Float,
    private var movedY: Float,
    texture_key: String,
    private val deleteTitleScreenType: GameMain.TitleScreenType,
    private val centerAlignFlag: Boolean,
    val message: String = ""
): NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private val font: BitmapFont = FontManager.generateFont("NORMAL", 64, Color.WHITE, 3f)
    private val layout = GlyphLayout()
    private var counter = 0
    private var deleteCounter = 0

    init {
        // The target is shifted by the same 360 and 40 px margins that draw uses.
        movedX -= 360f
        movedY -= 40f
        img.setPosition(firstX, firstY)
        layout.setText(font, message)
    }

    override fun dispose() {
        font.dispose()
    }

    override fun update() {
        // Fading lowers image and font alpha by 0.066 per frame. Because deleteCounter is
        // incremented first, alpha runs from 0.934 down to 0.01 over 15 frames, then deletion is
        // requested.
        if(deleteTitleScreenType == parent.parent.selectedTitleScreenType) {
            if(deleteCounter < 15) {
                deleteCounter++
                img.setAlpha(1f - deleteCounter*0.066f)
                font.color.a = 1f - deleteCounter*0.066f
            }
            else {
                deleteFlag = true
            }
        }
        else {
            if(counter < 15) {
                val distance_x = movedX-firstX
                val distance_y = movedY-firstY
                // Easing uses the sine of counter*6 degrees over counter 0 to 14, so the last step
                // lands at sin 84°, about 0.995 of the distance. Scale falls by 0.033 per frame,
                // down to 0.538.
                val change_value = MathUtils.sinDeg(counter * 6f)

                img.x = firstX + distance_x * change_value
                img.y = firstY + distance_y * change_value
                img.setScale(1f - counter*0.033f)
                font.data.scaleX = 1f - counter*0.033f
                font.data.scaleY = 1f - counter*0.033f

                counter++
            }
        }
    }

    override fun draw() {
        // Nothing is drawn while the game's current screen is a talk or battle screen.
        if(!(parent.parent.screen is TalkScreen) && !(parent.parent.screen is BattleScreen)) {
            img.draw(DisplayManager.batch)

            val space_width = 360f
            val space_height = 40f

            // Centered labels re-measure the text on each draw; left-aligned labels start at 2.5%
            // of the inner width. Both drift right by 22 px per slide frame.
            val x = if(centerAlignFlag) {
                layout.setText(font, message)
                img.x + space_width + (img.width-space_width*2f)*0.5f*img.scaleX - layout.width*0.5f + counter*22f
            }
            else {
                img.x + space_width + (img.width-space_width*2f)*0.025f*img.scaleX + counter*22f
            }

            // The label sits at 80% of the inner height, minus half the text height and minus 1.5
            // px per slide frame. layout.height comes from the last setText call.
            val y =
                img.y + space_height + (img.height-space_height*2f)*0.8f - layout.height*0.5f - counter*1.5f

            font.draw(DisplayManager.batch, message, x, y)
        }
    }
}
