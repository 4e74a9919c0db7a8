/*
 * Shows a modal pop-up explaining a skill. A nine-patch window grows out of the screen centre over
 * 15 frames while a black cover fades in, then waits for a tap, then shrinks back over 15 frames
 * before calling finishFunc and setting deleteFlag. update drives this open, wait and close
 * sequence through counter, deleteCounter and pushedFlag, and draw shows the text only while the
 * window is fully open. The description is re-parsed and drawn character by character every frame,
 * with <NL> and <NP> tags steering the layout.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_skill_explain_window(val parent : ScreenEx, private var skillName : String, private val consumeKP : Int, private val skillExplain : String, private val finishFunc : () -> Unit) : NormalUIEffect(){

    //ポップアップウィンドウ系
    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"),8,8,8,8)
    /**
     * Number of frames for both opening and closing; update divides the final size by it, so each
     * animation ends in exactly this many steps.
     */
    private val appearTime = 15
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0f
    private var height = 0f
    private var counter = 0
    private var coverAlpha = 0f
    private var deleteCounter = 0

    private val font = FontManager.generateFont("TALK",38, Color.WHITE, 2f)
    private val fontRed = FontManager.generateFont("TALK",36,Color.RED, 2f, Color.WHITE)
    private val layout = GlyphLayout()
    private val layout2 = GlyphLayout()

    /**
     * Set by a tap once the window is fully open; after that update runs the closing animation and
     * draw stops showing the text.
     */
    private var pushedFlag = false

    //文字列描画系
    private val screenCover = Sprite(ResourceManager.getTexture("BLACK"))
    /**
     * Parser cursor for drawContent: index walks skillExplain, charX/charY is the next glyph
     * position, tag collects the name between '<' and '>', and noSpaceString buffers the
     * characters between a pair of <NP> tags.
     */
    private var index = 0
    private val charSpace = 40f
    private var charY = 0f
    private val lineSpace = 46f
    private var tag = ""
    private var charX = 0f
    private var tagAnalyzeFlag = false
    private var noSpaceFlag = false
    private var noSpaceString = ""

    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))

    init{
        window.scale(5f,5f)
        layout2.setText(fontRed,"※任意の場所をタップするとウィンドウが閉じられます。")
        pinch.x = -9999f

        //スキル名に"$"が含まれていればそれより前の部分だけを表示する
        if(this.skillName.count{ it == '$' } > 0){
            this.skillName = this.skillName.split("$")[0]
        }
    }

    override fun update(){
        // After 15 steps x has moved left by 0.275 of the screen width and width has reached 0.55
        // of it (likewise 0.45 for height), so the window stays centred; the cover alpha climbs to
        // about 0.495.
        val add_x = DisplayManager.width * 0.275f / appearTime
        val add_y = DisplayManager.height * 0.225f / appearTime

        if(!pushedFlag){
            if(counter < appearTime){
                x -= add_x
                y -= add_y
                width += add_x * 2
                height += add_y * 2
                coverAlpha += 0.033f
                counter++
            }else{
                // Taps are only polled after the window is fully open, so a touch during the
                // opening animation is ignored.
                contentTouched()
            }
        }else{
            if(deleteCounter < appearTime){
                x += add_x
                y += add_y
                width -= add_x * 2
                height -= add_y * 2
                coverAlpha -= 0.033f
                deleteCounter++
            }else{
                finishFunc()
                deleteFlag = true
            }
        }
    }

    override fun draw(){
            pinch.draw(DisplayManager.batch,1f)

            screenCover.draw(DisplayManager.batch,coverAlpha)

            window.draw(DisplayManager.batch,x,y,width,height)

            if(counter == appearTime && !pushedFlag){
                layout.setText(font,skillName)
                font.draw(
                    DisplayManager.batch,
                    skillName,
                    x + width * 0.5f - layout.width * 0.5f,
                    y + height - 30f
                )

                // A consumeKP of -1 means there is no cost line, and the description starts 122
                // below the top instead of 214.
                if(consumeKP != -1){
                    font.draw(DisplayManager.batch,"消費KP : $consumeKP",x + 30f,y + height - 122f)
                    drawContent(214f)
                }else{
                    drawContent(122f)
                }

                fontRed.draw(DisplayManager.batch,"※任意の場所をタップするとウィンドウが閉じられます。",x + width * 0.5f - layout2.width * 0.5f,y + height * 0.075f + 25f)
            }
    }

    private fun contentTouched(){
        if(Gdx.input.justTouched()){
            ResourceManager.playSE("DECIDE")
            pushedFlag = true
        }
    }

    /**
     * Runs on every draw, so the position and index are reset here rather than carried over
     * between frames.
     */
    private fun drawContent(baseY : Float){
        index = 0
        charX = x + 30f
        charY = y + height - baseY

        while(index < skillExplain.length){
            if(tagAnalyzeFlag){
                parseTag()
            }else{
                parseStory()
            }
            index++
        }
    }

    private fun parseStory(){
        when(val c = skillExplain[index]){
            '<' -> tagAnalyzeFlag = true
            else -> {
                if(noSpaceFlag){
                    noSpaceString += c
                }else{
                    font.draw(DisplayManager.batch,c.toString(),charX,charY)
                    // Outside <NP> runs every character advances by the fixed 40-pixel charSpace,
                    // whatever its real glyph width.
                    charX += charSpace
                }
            }
        }
    }

    private fun parseTag(){
        when(val c = skillExplain[index]){
            '>' -> {
                // Any tag name other than NL or NP throws.
                when(tag){
                    "NL" -> {
                        charX = x + 30f
                        charY -= lineSpace
                    }
                    "NP" -> {
                        // For "A<NP>bc<NP>D", A is drawn at x+30; the first <NP> starts buffering;
                        // the second draws "bc" at x+70 and moves charX on by its measured width;
                        // D follows right after it.
                        if(noSpaceFlag){
                            layout.setText(font,noSpaceString)
                            font.draw(DisplayManager.batch,noSpaceString,charX,charY)
                            charX += layout.width
                            noSpaceString = ""
                        }
                        noSpaceFlag = !noSpaceFlag
                    }
                    else -> throw Exception("Undefined Tag!!")
                }
                tagAnalyzeFlag = false
                tag = ""
            }
            else -> {
                tag += c
            }
        }
    }

    override fun dispose(){
        font.dispose()
        fontRed.dispose()
    }
}
