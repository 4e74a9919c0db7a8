/*
 * Shows a popup that grows out of the screen center, announces that a page part was obtained with
 * an image and a close button, and shrinks back once the close button is touched. update changes
 * x, y, width and height using counter while opening and deleteCounter while closing, and draw
 * reads those same values. When the shrink ends it clears the grandparent's configWindowAppearFlag
 * and removes EF_dictionary_frame effects from the HIGH layer. It then casts parent to
 * DictionaryScreen and calls changeCategory, so parent must be a DictionaryScreen.
 */
package com.torvovan.gamemain.Effect.Title.Dictionary

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.Title.DictionaryScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_page_get_window(val parent: ScreenEx, texture_key: String, private val name: String): NormalUIEffect() {
    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
    private val appearTime = 15
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0F
    private var height = 0F
    private var counter = 0
    private var deleteCounter = 0
    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private val font = FontManager.getFontImpl("MAKINAS64W2")
    private val font2 = FontManager.getFontImpl("MAKINAS48W2")
    private val layout = GlyphLayout()
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
    private val img = Sprite(ResourceManager.getTexture(texture_key))
    private var pushedFlag = false

    init {
        // Scales the 8-pixel nine-patch borders by five in each direction.
        window.scale(5F, 5F)
        // Moves the pinch image to x = -9999, far to the left of the drawing area.
        pinch.setX(-9999F)
        closeButton.setPosition(DisplayManager.width * 0.5f - closeButton.width * 0.5f, DisplayManager.height * 0.05f)
        img.setPosition(DisplayManager.width * 0.5f - img.width * 0.5f, DisplayManager.height * 0.5f - img.height * 0.5f - 60F)
    }

    override fun update() {
        // Per-frame steps. After 15 frames x falls from 0.5 to 0.175 of the screen width while
        // width grows to 0.65 of it. y ends at 0.025 and height at 0.95 of the screen height, so
        // the window stays centered.
        val add_x = DisplayManager.width * 0.325f / appearTime
        val add_y = DisplayManager.height * 0.475f / appearTime

        if(!pushedFlag) {
            if (counter < appearTime) {
                x -= add_x
                y -= add_y
                width += add_x * 2F
                height += add_y * 2F
                counter++
            }

            // Touches are checked from the first frame, so a press can start the shrink early. The
            // shrink then undoes only the frames already grown: a press at counter 7 closes in 7
            // frames.
            if (Gdx.input.justTouched()) {
                if (DisplayManager.checkTouchPositionInnerImg(closeButton)) {
                    ResourceManager.playSE("DECIDE")
                    pushedFlag = true
                }
            }

        } else {
            // Shrinking uses the same steps in reverse, so the size returns to zero after as many
            // frames as it grew.
            if (deleteCounter < counter) {
                x += add_x
                y += add_y
                width -= add_x * 2F
                height -= add_y * 2F
                deleteCounter++
            } else {
                // Reached once deleteCounter equals counter, which is when the window is back to
                // zero size.
                parent.parent.configWindowAppearFlag = false
                deleteFlag = true
                EffectManager.deleteEffectSelectingLayerByCondition(EffectManager.EffectLayer.HIGH) {
                    it is EF_dictionary_frame
                }

                (parent as DictionaryScreen).changeCategory(true)
            }
        }
    }

    override fun draw() {
        pinch.draw(DisplayManager.batch, 1f)
        window.draw(DisplayManager.batch, x, y, width, height)

        // The text, image and close button show only while the window is fully open and not
        // closing, so they vanish on the first frame of the shrink. Each line is centered
        // horizontally and placed a fixed distance below the top edge, y + height.
        if (counter == appearTime && !pushedFlag) {
            layout.setText(font, name)
            font.draw(DisplayManager.batch, name, DisplayManager.width * 0.5f - layout.width * 0.5f, y + height - 45F)
            var message = "の「ページの一部」を入手しました！"
            layout.setText(font, message)
            font.draw(DisplayManager.batch, message, DisplayManager.width * 0.5f - layout.width * 0.5f, y + height - 120F)
            message = "※一度入手した「ページの一部」は"
            layout.setText(font2, message)
            font2.draw(DisplayManager.batch, message, DisplayManager.width * 0.5f - layout.width * 0.5f, y + height - 200F)
            message = "今後、再度抽選されることはありません。"
            layout.setText(font2, message)
            font2.draw(DisplayManager.batch, message, DisplayManager.width * 0.5f - layout.width * 0.5f, y + height - 260F)
            img.draw(DisplayManager.batch)
            closeButton.draw(DisplayManager.batch)
        }
    }
}
