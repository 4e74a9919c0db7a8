/*
 * Shows the post-battle result window. On its first update it reads the stage's clear flag from
 * save data. If the reward was already taken it notes that; otherwise it saves the sand star
 * reward, marks the stage cleared and runs the battle's after-clear queries, which may add
 * character-release messages. The window then grows from the screen centre over appearTime frames
 * and shows the messages with a close button. Touching that button shrinks it back over the same
 * number of frames, after which the parent's returnFlag and this effect's deleteFlag are set.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Array

class EF_result_window(val parent:BattleScreen,private val sandStarCount:Int) : NormalUIEffect(){

    /**
     * Frames of the opening animation; 0 means the save check has not yet succeeded, appearTime
     * means the content is shown.
     */
    private var counter = 0
    private var deleteCounter = 0
    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"),8,8,8,8)
    private val appearTime = 15
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0f
    private var height = 0f
    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private val font: BitmapFont = FontManager.generateFont("MAKINAS", 72, Color.WHITE, 2f)
    private val layout = GlyphLayout()
    private var messages = Array<String>()
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
    private var pushedFlag = false
    private var sandStarGetFlag = false
    private var errorWindowAppearFlag = false
    private val spaceBetweenMessage = 90f

    init{
        // Scales the nine-patch fivefold so its 8-pixel borders stay visible on the large window.
        window.scale(5f,5f)
        // Parks the pinch image and close button far off-screen; the button is moved into place
        // only when opening finishes.
        pinch.x = -9999f
        closeButton.setPosition(-9999f,-9999f)
    }

    override fun dispose() {
        font.dispose()
    }

    override fun update() {

        // Repeats the save check each frame until it returns true, returning early meanwhile so
        // the window stays closed while a save error window is pending.
        if(counter == 0) {
            if(!checkSaveData()) return
            executeQueryAfterClear()
        }

        val add_x = DisplayManager.width * 0.4f / appearTime
        // Each extra message adds 90 to the half-height; e.g. with 3 messages over 15 frames the
        // window ends 0.8 of screen width and 0.4 of screen height plus 360 tall, centred.
        val add_y = if(!sandStarGetFlag) DisplayManager.height * 0.2f / appearTime
        else (DisplayManager.height * 0.2f  + spaceBetweenMessage * (messages.size-1)) / appearTime

        if(!pushedFlag){
            if(counter < appearTime){
                x -= add_x
                y -= add_y
                width += add_x * 2
                height += add_y * 2
                counter++

                if(counter == appearTime) {
                    // Placed 30 above the window's final bottom edge once fully open.
                    closeButton.setPosition(
                            DisplayManager.width * 0.5f - closeButton.width * 0.5f,
                            y + 30f)

                    if(sandStarGetFlag){
                        // The emitter's delete condition reads pushedFlag, so its sparkles stop
                        // when the close button is pressed.
                        EffectManager.createEffect(
                                EF_sandstar(
                                        DisplayManager.width * 0.15f + 30f,
                                        DisplayManager.height * 0.55f - spaceBetweenMessage * (messages.size-1),
                                        EffectManager.EffectLayer.MIDDLE,
                                        {pushedFlag}),
                                EffectManager.EffectLayer.MIDDLE)
                    }
                }
            }

            if(Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(closeButton)){
                ResourceManager.playSE("DECIDE")
                pushedFlag = true
            }
        }
        else{
            if(deleteCounter < appearTime){
                x += add_x
                y += add_y
                width -= add_x * 2
                height -= add_y * 2
                deleteCounter++
            }
            else{
                // Tells BattleScreen to leave once the window has fully shrunk.
                parent.returnFlag = true
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        pinch.draw(DisplayManager.batch,1f)
        window.draw(DisplayManager.batch,x,y,width,height)
        // Text and button appear only while fully open and not yet closing.
        if(counter == appearTime && !pushedFlag){

            if(!sandStarGetFlag){
                layout.setText(font,messages[0])
                font.draw(DisplayManager.batch,messages[0],
                        DisplayManager.width * 0.5f - layout.width * 0.5f,
                        DisplayManager.height * 0.5f + layout.height * 0.5f + 70f)
            } else {
                // The start is lowered 90 per extra message and each later message steps up 90, so
                // messages[0], the reward line, sits lowest; with 3 messages it is 180 below the
                // single-message position.
                var init_y = DisplayManager.height * 0.5f + 70f
                init_y -= spaceBetweenMessage * (messages.size - 1)

                for((i,message) in messages.withIndex()){
                    layout.setText(font,message)
                    font.draw(DisplayManager.batch,message,
                            DisplayManager.width * 0.5f - layout.width * 0.5f + 70f,
                            spaceBetweenMessage * i + init_y + layout.height * 0.5f)
                }
            }

            closeButton.draw(DisplayManager.batch)
        }
    }

    private fun checkSaveData() : Boolean{

        var result = false

        // While an error window from saveSandStar is open the check is skipped and false is
        // returned.
        if(!errorWindowAppearFlag){
            val game_main = parent.parent
            val selectedGameMode = game_main.selectedGameMode
            val index : Int
            val flag = when(selectedGameMode){

                GameMain.GameMode.STORY -> {
                    // 1章あたり8ステージ
                    index = game_main.chapterNumber * 8 + game_main.stageNumber
                    // The flag is one character per stage; e.g. chapter 2, stage 3 reads position
                    // 19, and '1' means the reward was already taken.
                    SaveDataManager.storyClearFlags[index]
                }
                GameMain.GameMode.SCOUT -> {
                    // Difficulty selects position 0 to 3 in the rival's flag string.
                    index = when(game_main.difficulty){
                        GameMain.Difficulty.EASY -> 0
                        GameMain.Difficulty.NORMAL -> 1
                        GameMain.Difficulty.HARD -> 2
                        GameMain.Difficulty.VERY_HARD -> 3
                    }
                    SaveDataManager.scoutClearFlags[game_main.rivalName]!![index]
                }
                else -> throw IllegalStateException("Unknown GameMode!!")
            }

            //既にサンドスターを入手している場合
            if(flag == '1') {
                messages.add("既にサンドスターを入手しています。")
                result = true
            }
            else{
                //サンドスターが取得できる場合
                if(SaveDataManager.saveSandStar(parent,{errorWindowAppearFlag = false},{errorWindowAppearFlag = true})){
                    messages.add("サンドスターを${sandStarCount}個入手しました！")
                    sandStarGetFlag = true

                    //クリアフラグ登録
                    when(parent.parent.selectedGameMode){

                        GameMain.GameMode.STORY -> SaveDataManager.saveStoryModeFlags(index,false)
                        GameMain.GameMode.SCOUT -> SaveDataManager.saveScoutModeFlags(game_main.rivalName,index,false)
                        else -> throw IllegalStateException("Unknown GameMode!!")
                    }
                    // Writes the stored reward and clear flag to storage.
                    SaveDataManager.flushData()
                    result = true
                }
            }
        }
        return result
    }

    private fun executeQueryAfterClear(){
        // Queries run only when the reward was newly granted, so replaying a cleared stage
        // releases nothing again.
        if(sandStarGetFlag){
            for(elem in parent.queriesAfterClear){
                when(elem.first){
                    "RELEASE_CHARACTER" -> releaseCharacter(elem.second)
                }
            }
        }
    }

    private fun releaseCharacter(released_character:String){

        val split_content = parent.parent.releasedCharacterCSVContent
        // Rows are read as id,name; the first row whose id matches adds a message and appends that
        // id to the stored comma-separated list, then stops.
        for(elem in split_content){
            val split_elem = elem.split(",")

            if(split_elem[0] == released_character){
                messages.add("${split_elem[1]}が仲間になりました！")

                // The three ids are the value used when nothing is stored yet.
                val released_character_list = SaveDataManager.loadData(
                        "RELEASED_CHARACTER","serval,araisan,fennek")

                SaveDataManager.saveData("RELEASED_CHARACTER","${released_character_list},${split_elem[0]}")
                SaveDataManager.flushData()
                break
            }
        }
    }
}
