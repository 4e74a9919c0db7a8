/*
 * Shows a dictionary entry in a window that grows from the screen centre over appearTime frames
 * while a black backdrop fades in, then draws the entry image, its name and explanation lines read
 * from a per-category CSV. Construction sets the shared configWindowAppearFlag, builds the list of
 * unlocked face variants from save data and loads the text. update handles growing, face switching
 * and the close button, and draw shows the contents only while the window is fully open. Closing
 * shrinks the window back, then clears the flag and marks the effect for deletion.
 */
package com.torvovan.gamemain.Effect.Title.Dictionary

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.DictionaryScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Array
import java.io.FileNotFoundException

/**
 * name is drawn as the title; textureKey picks the base image, the save-data keys of its faces and
 * the explanation file name.
 */
class EF_introduce_window(val parent:DictionaryScreen,
                          private val name:String,
                          private val textureKey:String): NormalUIEffect() {
    /**
     * Drawn at x, y, width and height, which update animates; its 8-pixel borders are scaled by 5
     * in init.
     */
    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"),8,8,8,8)
    /**
     * Number of frames taken to open; draw starts showing the contents once counter reaches this
     * value.
     */
    private val appearTime = 15
    /**
     * Set by the close button; switches update from opening and input handling to shrinking.
     */
    private var pushedFlag = false
    /**
     * counter counts opening frames and deleteCounter counts closing frames; closing runs until
     * deleteCounter catches up with counter.
     */
    private var counter = 0
    private var deleteCounter = 0
    private var backAlpha = 0f
    /**
     * The window starts as a zero-size rectangle at the screen centre and grows outwards from
     * there.
     */
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0f
    private var height = 0f

    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))

    //font
    private val font = FontManager.getFontImpl("NORMAL64W3")
    private val font2 = FontManager.getFontImpl("TALK38W")
    private val layout = GlyphLayout()

    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))

    private val back = Sprite(ResourceManager.getTexture("BLACK"))
    private val img = Sprite(ResourceManager.getTexture(textureKey))

    private val triIconLeft = Sprite(ResourceManager.getTexture("TRI_ICON"))
    private val triIconRight = Sprite(ResourceManager.getTexture("TRI_ICON"))
    /**
     * Position in faceIndexArray of the face now shown; the array holds face ids, where 1 means
     * the base texture.
     */
    private var nowFaceIndex = 0
    private val faceIndexArray = Array<Int>()

    /**
     * One entry per CRLF-separated line of the explanation file, drawn top to bottom.
     */
    private val explainArray = Array<String>()

    init{
        back.setPosition(0f,0f)
        // Marks a window as open so that touch handlers checking this flag, such as the page
        // button, ignore taps until update clears it.
        parent.parent.configWindowAppearFlag = true
        window.scale(5f,5f)
        // Moves the pinch image far off-screen, so its draw call shows nothing.
        pinch.x = -9999f
        closeButton.setPosition(DisplayManager.width * 0.5f - closeButton.width * 0.5f,
                DisplayManager.height * 0.125f)

        img.setPosition(DisplayManager.width * 0.275f - img.width * 0.5f,
        DisplayManager.height * 0.65f - img.height * 0.5f - 60f)

        triIconLeft.rotate(0f)
        triIconLeft.setPosition(DisplayManager.width * 0.15f,
                DisplayManager.height * 0.5f + 60f)

        // Rotated to point opposite the left arrow; both sit at the same height on either side of
        // the image, which is centred at 27.5% of the width.
        triIconRight.rotate(180f)
        triIconRight.setPosition(DisplayManager.width * 0.375f,
                DisplayManager.height * 0.5f + 60f)

        createFaceIndexArray()

        loadExplainData()
    }

    override fun update() {
        // Per-frame step: over 15 frames the window reaches 80% of the screen in each direction;
        // on a 1000-pixel-wide screen add_x is about 26.7, ending at x = 100 and width = 800.
        val add_x = DisplayManager.width * 0.4f / appearTime
        val add_y = DisplayManager.height * 0.4f / appearTime
        if(!pushedFlag) {
            if (counter < appearTime) {
                x -= add_x
                y -= add_y
                width += add_x * 2f
                height += add_y * 2f
                // The backdrop alpha reaches about 0.5 (15 × 0.033) once the window is open.
                backAlpha += 0.033f
                counter++
            }
            // Touches are handled from the first frame, not only once the window is fully open.
            if (Gdx.input.justTouched()) {
                // The arrows only matter when at least one extra face is unlocked; changeFace
                // decides which arrow, if any, was hit.
                if(faceIndexArray.size > 1) {
                    changeFace()
                }
                if (DisplayManager.checkTouchPositionInnerImg(closeButton)) {
                    ResourceManager.playSE("DECIDE")
                    pushedFlag = true
                }
            }
        }else{
            // Shrink only as far as the window has grown.
            if(deleteCounter < counter){
                x += add_x
                y += add_y
                width -= add_x * 2f
                height -= add_y * 2f
                backAlpha -= 0.033f
                // Clamped because repeated 0.033 float subtractions can dip just below zero.
                if(backAlpha < 0f){ backAlpha = 0f }
                deleteCounter++
            }else{
                // The shared flag is released only after the shrink ends, so other touch handlers
                // stay blocked during the animation.
                parent.parent.configWindowAppearFlag = false
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        back.draw(DisplayManager.batch,backAlpha)
        pinch.draw(DisplayManager.batch,1f)
        window.draw(DisplayManager.batch,x,y,width,height)
        // Contents appear only while the window is fully open and vanish as soon as closing
        // starts.
        if(counter == appearTime && !pushedFlag){
            img.draw(DisplayManager.batch)
            closeButton.draw(DisplayManager.batch)
            if(faceIndexArray.size > 1) {
                triIconLeft.draw(DisplayManager.batch)
                triIconRight.draw(DisplayManager.batch)
            }

            // Measuring the name lets it be centred on 65% of the screen width.
            layout.setText(font,name)
            font.draw(DisplayManager.batch, name,
                    DisplayManager.width * 0.65f - layout.width * 0.5f - 10f,
                    DisplayManager.height * 0.85f)

            // Each line goes 46 pixels below the previous one, starting at 75% of the screen
            // height.
            for(i in explainArray.withIndex()){
                layout.setText(font2, i.value)
                font2.draw(DisplayManager.batch,i.value,
                        DisplayManager.width * 0.45f - 10f,
                        DisplayManager.height * 0.75f - 46f * i.index)
            }
        }
    }

    /**
     * Face 1 is always available. Faces 2 to 7 are added only when the save entry textureKey + id
     * + "_d" is 1, so for a key K face 3 needs K3_d. Ids are added in ascending order, which sets
     * the order the arrows cycle through.
     */
    private fun createFaceIndexArray(){
        val max_face_id = 7
        faceIndexArray.add(1)
        for(faceId in 2..max_face_id){
            var name = textureKey
            name += faceId.toString()
            name += "_d"
            if(SaveDataManager.loadData(name,0) == 1){
                faceIndexArray.add(faceId)
            }
        }
    }

    private fun changeFace(){
        if(DisplayManager.checkTouchPositionInnerImg(triIconLeft)){
            ResourceManager.playSE("DECIDE")
            // Stepping left from the first entry wraps to the last one.
            nowFaceIndex--
            if(nowFaceIndex < 0){
                nowFaceIndex = faceIndexArray.size - 1
            }
            var newKey = textureKey
            // Face 1 uses textureKey itself and other faces append their id; with faceIndexArray
            // [1, 3, 5], stepping left from index 0 gives index 2 and the key textureKey + "5".
            if(faceIndexArray[nowFaceIndex] > 1){
                newKey += faceIndexArray[nowFaceIndex]
            }
            img.texture = ResourceManager.getTexture(newKey)
        }else if(DisplayManager.checkTouchPositionInnerImg(triIconRight)){
            ResourceManager.playSE("DECIDE")
            // Stepping right past the last entry wraps to index 0.
            nowFaceIndex++
            if(nowFaceIndex == faceIndexArray.size){
                nowFaceIndex = 0
            }
            var newKey = textureKey
            if(faceIndexArray[nowFaceIndex] > 1){
                newKey += faceIndexArray[nowFaceIndex]
            }
            img.texture = ResourceManager.getTexture(newKey)
        }
    }

    private fun loadExplainData(){
        // The explanation folder follows the dictionary category currently selected on the parent
        // screen.
        var categoryName = when(parent.nowCategory){
            DictionaryScreen.Category.FRIENDS -> {
                "friends"
            }
            DictionaryScreen.Category.CELL -> {
                "cell"
            }
            DictionaryScreen.Category.OTHERS -> {
                "others"
            }
        }
        // The file name is the texture key in lowercase.
        val filePath = "texts/dictionary/explain/" + categoryName + "/" + textureKey.lowercase() + ".csv"
        val fileHandle = Gdx.files.internal(filePath)
        // A missing file stops construction with an exception instead of showing an empty window.
        if(!fileHandle.exists()){throw(FileNotFoundException("Dictionary explain file not found!!"))}
        val stringData = fileHandle.readString()
        // Split only on CRLF; a trailing line break leaves an empty last entry, which draws as a
        // blank row.
        var splitContent = stringData.split("\r\n")
        for(line in splitContent){
            explainArray.add(line)
        }
    }

}
