/*
 * Shows a dictionary of characters for one category at a time as a grid of frame effects, with
 * category buttons, a page button and a guide shown at most once. show() reads the category's CSV
 * into characterInfoArray. createFrames then turns each row whose condition passes into a frame
 * and sets the scroll range, and changeCategory repeats both steps after clearing the old frames
 * and rows. Each render runs update() before EffectManager updates and draws its layers from
 * BOTTOM to TOP. Once returnFlag is set, update() cross-fades the music and switches to the mode
 * select screen; otherwise it drives touch scrolling and the delayed guide.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.Dictionary.EF_dictionary_button
import com.torvovan.gamemain.Effect.Title.Dictionary.EF_dictionary_frame
import com.torvovan.gamemain.Effect.Title.Dictionary.EF_page_get_button
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Array
import java.io.FileNotFoundException
import java.util.Locale

class DictionaryScreen(parent: GameMain) : ScreenEx(parent) {

    /**
     * Frames elapsed in the return fade; when it reaches 15 the screen switches.
     */
    private var counter          : Int     = 0
    /**
     * Frames since show, counted up to 31; the guide is created when it equals 30.
     */
    private var createEffectCounter   : Int     = 0
    /**
     * Set in show from the guide history save call, and cleared by the guide's close callback.
     */
    private var guideFlag        : Boolean = false
    /**
     * Upper clamp for pageScrollY, set by createFrames from the number of frames shown.
     */
    private var maxScrollY : Float   = 0F
    enum class Category{
        FRIENDS, CELL, OTHERS
    }
    /**
     * One CSV row: name, texture path, then every remaining field as a condition.
     */
    data class CharacterInformation(val name: String, val texPath: String, val conditions : Array<String>)

    var pageScrollY  : Float    = 0F
    var scrollFlag   : Boolean  = false
    /**
     * Rows of the current category; loadListFile only appends, so changeCategory clears it before
     * reloading.
     */
    private val characterInfoArray : Array<CharacterInformation> = Array()

    var nowCategory  : Category = Category.FRIENDS
    /**
     * Last touch y while dragging, or -1 when there is no earlier sample.
     */
    private var beforeTouchY  : Float  = -1f

    override fun render(delta: Float) {
        //更新と描画
        update()
        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun show() {
        //エフェクトを追加
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)
        //リストファイル読み込み、フレーム作成、ボタン作成
        loadListFile(); createFrames(false); createCategoryButtons()
        //ページ取得ボタン
        EffectManager.createEffect(EF_page_get_button(this), EffectManager.EffectLayer.MIDDLE)
        //ガイド表示判定・ガイド履歴保存
        guideFlag = SaveDataManager.saveGuideHistory(5, parent, true)
    }

    override fun hide() {}

    override fun pause() {}

    override fun resume() { parent.resume() }

    override fun resize(width: Int, height: Int) { parent.resize(width, height) }

    override fun dispose() {}

    private fun update(){
        //セレクト画面へ戻る
        if(returnFlag){
            //BGMのフェード量
            val subtract = ResourceManager.bgmVolume/15f
            // The first fade frame starts the title music silent, so it can be raised while the
            // result music is lowered.
            if(counter == 0){
                ResourceManager.playBGM("TITLE")
                ResourceManager.setVolumeBGM("TITLE", 0f)
                //セレクト背景のエフェクトを追加
                parent.selectedGameMode = GameMain.GameMode.TITLE
                EffectManager.createEffect(EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE"), EffectManager.EffectLayer.BOTTOM)
            }
            // Cross-fade in 15 steps of bgmVolume/15: with bgmVolume 0.75 each step is 0.05, so at
            // counter 10 RESULT is 0.25 and TITLE is 0.5.
            if(counter < 15) {
                ResourceManager.setVolumeBGM("RESULT", ResourceManager.bgmVolume - counter * subtract)
                ResourceManager.setVolumeBGM("TITLE", counter * subtract)
                parent.selectedTitleScreenType = GameMain.TitleScreenType.MODE_SELECT
                counter++
            }
            //終了
            else{
                // Reached on the 16th frame after returnFlag is seen: the result music stops and a
                // new ModeSelectScreen replaces this one.
                ResourceManager.stopBGM("RESULT")
                parent.screen = ModeSelectScreen(parent, false)
            }
        }
        //通常時処理
        else{
            //スクロール判定があるときのみ実行
            if(scrollFlag) { controlTouchAndScroll() }
            //ガイド表示までのカウント
            if(createEffectCounter < 31){
                //ガイド表示
                if(createEffectCounter == 30 && guideFlag){
                    // Because the counter stops at 31, this runs at most once per screen, 30
                    // frames after show, and only while guideFlag is set.
                    EffectManager.createEffect(
                        EF_guide_lacky(this, 0.15F * DisplayManager.height, "texts/help/title/help6.csv") {
                            parent.configWindowAppearFlag = false
                            guideFlag = false
                        },
                        EffectManager.EffectLayer.TOP
                    )
                }
                createEffectCounter++
            }
        }
    }

    //カテゴリ変更
    fun changeCategory(remakeFlag: Boolean){
        //HIGHレイヤーのフレームエフェクト削除
        EffectManager.deleteEffectSelectingLayerByCondition(EffectManager.EffectLayer.HIGH){ it is EF_dictionary_frame }
        //characterInfoArray情報削除と更新、フレーム再作成
        characterInfoArray.clear()
        // loadListFile reads nowCategory, so the new category must already be set before this
        // call.
        loadListFile()
        createFrames(remakeFlag)
    }

    //ファイルを読み込みcharacterInfoArray更新
    private fun loadListFile(){
        // Each category maps to one file; for example CELL reads texts/dictionary/cell.csv.
        val file_path_part = when(nowCategory){
            Category.FRIENDS -> "friends"
            Category.CELL    -> "cell"
            Category.OTHERS  -> "others"
        }
        //リストファイル取得
        val file_handle = Gdx.files.internal("texts/dictionary/$file_path_part.csv")
        // A missing list file aborts with FileNotFoundException instead of showing an empty page.
        if(! file_handle.exists()) throw FileNotFoundException("Dictionary List File Not Found!!")
        else{
            var s = file_handle.readString()
            // Rows are split only on "\r\n"; blank rows, such as the one after a trailing line
            // break, are skipped.
            val split_content = s.split("\r\n")
            for(elem in split_content){
                if(elem != "") {
                    val split_elem       = elem.split(",")
                    val conditions       = Array<String>()
                    // Fields from index 2 on become conditions; createFrames reads conditions[0],
                    // so each row needs at least three fields.
                    for(i in 2 until split_elem.size){ conditions.add(split_elem[i]) }
                    val character_info   = CharacterInformation(split_elem[0], split_elem[1], conditions)
                    characterInfoArray.add(character_info)
                }
            }
        }
    }

    //フレーム作成
    private fun createFrames(remakeFlag: Boolean){
        var frame_count = 0
        //フレームを作成
        for((index, information) in characterInfoArray.withIndex()){
            val tex_path  = information.texPath
            val condition = information.conditions[0]
            // Only rows that pass checkCondition get a frame and advance frame_count, so hidden
            // rows leave no gap in the grid.
            if(checkCondition(tex_path, condition, nowCategory)) {
                //フレーム作成処理
                val frame_width   = 293F
                val frame_height  = 367F
                val frame_start_x = DisplayManager.width * 0.125F + 10F
                val frame_start_y = DisplayManager.height * 0.65F
                // The grid has five columns and counts only the frames shown, like the scroll range.
                // The 8th frame shown lands in column 2, row 1: x = start + 586, y = start - 367.
                val create_x = frame_start_x + (frame_count%5) * frame_width
                val create_y = frame_start_y - (frame_count/5) * frame_height
                // The fourth argument is whether the saved value under texPath plus "_d" equals 0.
                val frame = EF_dictionary_frame(
                    this,
                    create_x,
                    create_y,
                    SaveDataManager.loadData(information.texPath + "_d", 0) == 0,
                    nowCategory,
                    information.name,
                    information.texPath,
                    remakeFlag
                )
                EffectManager.createEffect(frame, EffectManager.EffectLayer.HIGH)
                frame_count++
            }
        }
        //スクロールの判定と、スクロールの上限値を指定する
        scrollFlag  = frame_count > 10
        // Scrolling is enabled only past ten frames, two full rows; the limit uses integer
        // division, so 12 frames give 367 * (7/5) = 367 and 15 frames give 734.
        maxScrollY  = 367F * ((frame_count - 5)/5)
    }

    /**
     * Returns true when the story clear flag at the condition's first number is '1'. Otherwise a
     * second part equal to "N" returns false, and only FRIENDS falls back to the scout clear flag
     * of the lowercased texture path, while CELL and OTHERS return false. Example: "12|N" with
     * story 12 not cleared gives false, while "12|S" under FRIENDS depends on the scout flag. The
     * != "N" test comes first so that && skips toInt() when the whole condition is "N".
     */
    fun checkCondition  (tex_path: String, condition: String, category: Category): Boolean{
        val split_condition = condition.split("|")
        return if(condition != "N" && SaveDataManager.storyClearFlags[split_condition[0].toInt()] == '1'){
            true
        }
        else{
            //スカウトの判定の条件追加
            if(split_condition.size == 2){
                val scout_flag = split_condition[1] != "N"
                if(!scout_flag) return false
            }
            //カテゴリごとに判定を変える
            if(category == Category.FRIENDS){
                SaveDataManager.scoutClearFlags[tex_path.lowercase(Locale.getDefault())][0] == '1'
            }
            else if(category == Category.CELL){
                //ToDo 教団所属員クリアフラグがあれば削除すること
                false
            }
            else{
                false
            }
        }
    }

    private fun createCategoryButtons(){
        val button_width  = 500F
        for(i in 0 until 3){
            // The three buttons sit 500 apart on one row: with width 1920 they start at x = 152,
            // 652 and 1152.
            val x = DisplayManager.width * 0.1F - 40F + (button_width * i)
            val y = DisplayManager.height* 0.15F - 10F
            val texture_key_array = arrayOf("FRIENDS", "CELL", "OTHERS")
            val category_array    = arrayOf(Category.FRIENDS, Category.CELL, Category.OTHERS)
            EffectManager.createEffect(EF_dictionary_button(this, x, y, "DICTIONARY_BUTTON_${texture_key_array[i]}", category_array[i]), EffectManager.EffectLayer.TOP)
        }
    }

    //スクロール判定
    private fun controlTouchAndScroll(){
        val input = Gdx.input
        // Releasing the touch or leaving the box resets beforeTouchY to -1, so the next drag
        // starts from its own first position.
        if(input.isTouched){
            //範囲でスクロールを使用するか判定
            val left  = DisplayManager.width * 0.1F
            val right = DisplayManager.width * 0.9F
            val bottom  = DisplayManager.height * 0.3F
            val top     = DisplayManager.height * 0.9F
            //スクロール実行
            if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                val touch_position = DisplayManager.calcTouchPosition()
                // On the first touched frame inside the box, beforeTouchY is seeded with the
                // current y, so the first delta is zero and the page does not jump.
                if(beforeTouchY == -1f) { beforeTouchY = touch_position.y }
                // This adds the change in y since the last frame: moving from 400 to 430 adds 30,
                // and the result is then clamped to 0..maxScrollY.
                pageScrollY -= beforeTouchY - touch_position.y
                //ページスクロールの上下限を決める
                if(pageScrollY < 0)            { pageScrollY = 0F }
                else if(pageScrollY > maxScrollY){ pageScrollY = maxScrollY }
                beforeTouchY = touch_position.y

            }
            else{ beforeTouchY = -1f }
        }
        else{ beforeTouchY  = -1f }
    }

}
