/*
 * Shows a fading button that, when tapped, unlocks one randomly chosen dictionary image whose
 * condition is met and opens a window presenting it. update fades the button in over 15 frames,
 * then handles touches until the parent screen's returnFlag starts a 15-frame fade-out and
 * deletion. A tap sets the shared configWindowAppearFlag and then opens either the page window or
 * a one-button notice; while the flag is set, further taps are ignored. Candidates come from the
 * three category list CSVs, filtered by save data and the parent's condition check.
 */
package com.torvovan.gamemain.Effect.Title.Dictionary

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.DictionaryScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Array
import java.io.FileNotFoundException

class EF_page_get_button(val parent:DictionaryScreen): NormalUIEffect() {
    private var alpha = 0f
    private var counter = 0
    private var deleteCounter = 0
    private var prepareDeleteFlag = false
    private val img = Sprite(ResourceManager.getTexture("PAGE_GET_BUTTON"))

    init{
        img.setPosition(DisplayManager.width - 215f,285f)
    }

    override fun update() {
        if(!prepareDeleteFlag){
            // 15 steps of 0.066 bring alpha to about 0.99, and touches are ignored until then.
            if(counter < 15){
                alpha += 0.066f
                counter++
            }else{
                // controlTouch still runs on the frame in which the fade-out is triggered.
                if(parent.returnFlag){ prepareDeleteFlag = true }
                controlTouch()
            }
        }else{
            if(deleteCounter < 15){
                alpha -= 0.066f
                deleteCounter++
            }else{
                deleteFlag = true
            }
        }
    }

    override fun draw() { img.draw(DisplayManager.batch,alpha) }

    private fun controlTouch(){
        // Taps are ignored while any window has set the shared flag, so a second tap cannot stack
        // windows.
        if(!parent.parent.configWindowAppearFlag && Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)){
            ResourceManager.playSE("DECIDE")
            // An ad is shown on every accepted tap, before the page is chosen.
            parent.parent.showAd()
            // choicePage already saves the unlock, so the page counts as obtained even if creating
            // the window fails below.
            var imgInfo = choicePage()
            parent.parent.configWindowAppearFlag = true
            if(imgInfo != null){
                try{
                    // The window receives the texture key first and the display name second, the
                    // reverse of the pair order.
                    EffectManager.createEffect(
                            EF_page_get_window(parent,imgInfo.second,imgInfo.first),
                            EffectManager.EffectLayer.TOP
                    )
                }catch(e:NullPointerException){
                    Gdx.app.error("ERROR","1:" + imgInfo.first + ",2:" + imgInfo.second)
                    parent.parent.configWindowAppearFlag = false
                }
            }else{
                // With no candidates left, a notice window is shown, and its callback releases the
                // flag.
                EffectManager.createEffect(EF_one_button_window(parent,"取得可能な「ページの一部」がありません！",
                        DisplayManager.width * 0.4f,
                        DisplayManager.height * 0.2f,
                        {parent.parent.configWindowAppearFlag = false}
                ), EffectManager.EffectLayer.TOP)
            }
        }
    }

    private fun choicePage():Pair<String,String>?{
        var ret:Pair<String,String>? = null
        val candidateList = Array<Pair<String,String>>()
        createCandidateList(candidateList)
        if(candidateList.size != 0){
            // Uniform pick over all candidates from the three categories together.
            val chosenNumber = MathUtils.random(0,candidateList.size - 1)
            val chosenData = candidateList[chosenNumber]
            SaveDataManager.saveData(chosenData.second,1)
            SaveDataManager.flushData()
            // Returns the name and the texture key; for example, a saved key K3_d yields K3.
            ret = Pair(chosenData.first,chosenData.second.removeSuffix("_d"))
        }
        return ret
    }

    private fun createCandidateList(candidateList:Array<Pair<String,String>>){
        val filePathArray = arrayOf("friends","cell","others")
        val categoryArray = arrayOf(DictionaryScreen.Category.FRIENDS,
        DictionaryScreen.Category.CELL,DictionaryScreen.Category.OTHERS)
        for(f in filePathArray.withIndex()) {
            // Every category list file must exist, or this throws.
            val fileHandle = Gdx.files.internal("texts/dictionary/" + f.value + ".csv")
            if (!fileHandle.exists()) {
                throw(FileNotFoundException("Dictionary List File Not Found!!"))
            }
            val stringData = fileHandle.readString()
            val splitContent = stringData.split("\r\n")
            for (line in splitContent) {
                if (line == "") {
                    continue
                }
                val splitElem = line.split(",")
                //先頭は名前、[1]が図鑑画像のキー、[2]以降が各画像の取得条件
                val end = splitElem.size
                // Column i holds the condition for face i - 1: column 2 is the base image with key
                // K, column 3 gives K2 and column 4 gives K3. An empty column skips that face.
                for (i in 2 until end) {
                    if (splitElem[i] == "") {
                        continue
                    }
                    // Extra faces are offered only after the base image is unlocked; otherwise the
                    // rest of the row is skipped.
                    if (i > 2 && SaveDataManager.loadData(splitElem[1] + "_d", 0) == 0) {
                        break
                    }
                    val faceId = i - 1
                    var texName = ""
                    texName += splitElem[1]
                    texName += if (i == 2) "" else faceId.toString()
                    val savedataName = texName + "_d"
                    // Images that are already unlocked are never offered again.
                    if(SaveDataManager.loadData(savedataName,0) == 1){ continue }

                    // The parent decides from the condition text and the category whether the
                    // image can be obtained now.
                    if (parent.checkCondition(texName,splitElem[i],categoryArray[f.index])) {
                        candidateList.add(Pair(splitElem[0], savedataName))
                    }
                }
            }
        }
    }
}
