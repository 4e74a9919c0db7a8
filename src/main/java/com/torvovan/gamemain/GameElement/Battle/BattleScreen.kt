/*
 * Runs one battle. The constructor reads a CRLF-separated battle CSV chosen by game mode, sets up
 * the background, enemies, turn counts and flags from it, and then hands control to a
 * PreparePhase. Each render frame advances a private frame counter that drives the intro (a camera
 * zoom-in or bursts of fade-in effects, then the turn banner, KP bar and config/guide icons),
 * updates the phase and enemies, updates effects and draws the phase. Once returnFlag is set, a
 * 60-frame fade-out runs, and then the screen is swapped for a talk scene, the mode select screen,
 * or a new BattleScreen with the same cellFlag.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_fadein_friends
import com.torvovan.gamemain.Effect.Battle.System.EF_kp_bar
import com.torvovan.gamemain.Effect.Battle.System.EF_member_frame
import com.torvovan.gamemain.Effect.Battle.System.EF_turn_string
import com.torvovan.gamemain.Effect.Common.EF_fadein
import com.torvovan.gamemain.Effect.Common.EF_fadeout
import com.torvovan.gamemain.Effect.Common.config.EF_config_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_icon
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_button
import com.torvovan.gamemain.Effect.Title.First.EF_title_back
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Party
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Array
import java.io.FileNotFoundException

/**
 * cellFlag picks the intro. True gives the camera zoom-in and a 120-frame enemy wait. False gives
 * the fade-in bursts, a 240-frame enemy wait and a white instead of black fade when the battle
 * restarts.
 */
class BattleScreen(parent: GameMain,private val cellFlag: Boolean) : ScreenEx(parent) {
    /** フラグ類 */  
    var loseFlag = false

    /**
     * Intro frame counter. It counts up to 240 and stays there, and the intro code may jump it to
     * 179 so that the increment at the end of render lands on 180.
     */
    private var counter = 0

    var party = Party("FIRST_PARTY")

    var enemies = Array<Enemy>()

    var nowTurn=1
    /**
     * Both this and nowTurn are loaded from row 2 of the battle file; -1 holds only until
     * loadBattleData runs.
     */
    var maxTurnCount = -1

    var sandStarCount=0

    /** 戦場に生成した敵の数 */
    var createdEnemyCount = 0
    /** 消えた敵の数 */
    var deletedEnemyCount = 0

    val shareLayout = GlyphLayout()

    /**
     * Counts fade-out frames after returnFlag is set; the screen switch happens once it reaches
     * 60.
     */
    private var returnTitleCounter = 0

    var victoryFlag = false

    /**
     * Set only when row 4 of the battle file holds "先攻".
     */
    var enemyAttackStartFlag = false

    var preparePhaseShowFrontFlag = true

    /**
     * Assigned in init; render calls update and draw on it every frame.
     */
    var phase: PhaseStateBase
    /**
     * When true, the step after the fade-out rebuilds this battle instead of going to the title.
     */
    var returnBattleFlag: Boolean = false

    var KP = 0

    /**
     * In this class it only changes through addPressure.
     */
    var pressureGauge = 0//0~99

    /**
     * Key/value pairs taken from column 0 and column 1 of rows 6 onward, stopping at a row whose
     * first column is "<END>".
     */
    val queriesAfterClear = Array<Pair<String, String>>()

    /**
     * Set only for a STORY battle file whose row 5 holds "あり"; together with victoryFlag it sends
     * the exit to the talk screen.
     */
    private var endTalkFlag = false

    init{
        // Runs first, so the enemies, turn counts and flags are filled in before PreparePhase is
        // constructed.
        loadBattleData()

        // Delay handed to PreparePhase: 120 for STORY with cellFlag, 0 for STORY without it, and
        // 150 for SCOUT; any other mode throws.
        val waitTime = when(parent.selectedGameMode){
            GameMain.GameMode.STORY-> if(cellFlag) 120 else 0
            GameMain.GameMode.SCOUT-> 150
            else-> throw IllegalStateException("Unknown GameMode!!")
        }
        phase = PreparePhase(this,waitTime)
    }

    override fun dispose() {
        party.dispose()
        for(elem: Enemy in enemies)elem.dispose()
        phase.dispose()
    }

    override fun render(delta: Float) {
        // While exiting, the intro and the phase/enemy updates are skipped, but effects still
        // update and the phase still draws below.
        if(returnFlag) updateToReturnTitle()
        else {
            if (cellFlag) {
                val camera = DisplayManager.camera
                if (counter==0){
                    EffectManager.createEffect(EF_turn_string(this), EffectManager.EffectLayer.HIGH)
                    EffectManager.createEffect(EF_kp_bar(this), EffectManager.EffectLayer.TOP)
                }else if (counter in 15..44){
                    // Over counters 15..44 the angle runs from 0° to 87°, so zoom falls from 50 to
                    // about 1.07; for example, counter 25 gives sin 30° = 0.5 and zoom 25.5.
                    val sin_tmp = MathUtils.sinDeg(3*(counter-15).toFloat())
                    camera.zoom = 50f-49f*sin_tmp
                }else if (counter==45){
                    // Rebuilds both cameras after the zoom, then jumps to 179. The counter==180
                    // banner step below is never reached here because it needs !cellFlag, and the
                    // banner and KP bar were already made at counter 0.
                    DisplayManager.createCamera()
                    DisplayManager.createUICamera()
                    counter = 179
                }

            }else{
                if(parent.selectedGameMode == GameMain.GameMode.STORY) {
                    // STORY: one burst every third frame from 63 to 117, 19 bursts of four
                    // effects.
                    if (counter in 61..119 && counter % 3 == 0) {
                        initEffect(150)
                    }
                }else{
                    // Other modes: bursts at 3..57. At 120 the counter jumps to 179, skipping the
                    // idle stretch before 180.
                    if (counter in 1..59 && counter % 3 == 0) {
                        initEffect(90)
                    }else if (counter==120){
                        counter = 179
                    }
                }
            }


            //キャラクター・演出達の更新
            phase.update()

            for (elem: Enemy in enemies) {
                elem.update()
            }


            //戦場準備フェーズの演出が終わった
            if (counter == 180 && !cellFlag) {
                EffectManager.createEffect(EF_turn_string(this), EffectManager.EffectLayer.HIGH)

                // The KP bar is shown except in STORY chapter 0 with stageNumber below 2.
                if(parent.selectedGameMode != GameMain.GameMode.STORY || parent.chapterNumber != 0 || parent.stageNumber >= 2){
                    EffectManager.createEffect(EF_kp_bar(this), EffectManager.EffectLayer.TOP)
                }
            }
            //アイコン(設定・ガイド)を出す
            else if(counter == 239){
                parent.configWindowAppearFlag = false

                // The icons sit 212 px in from the top-right corner, with the guide icon one 212
                // px step below the config icon.
                val x = DisplayManager.width - 212f
                val y = DisplayManager.height - 212f

                EffectManager.createEffect(EF_config_icon(this,x,y),EffectManager.EffectLayer.TOP)//設定
                EffectManager.createEffect(EF_guide_icon(this,x,y - 212f),EffectManager.EffectLayer.TOP)//ガイド
            }

            // Stopping at 240 means each counter-triggered step above fires at most once per
            // screen.
            if(counter < 240) counter++
        }

        EffectManager.update()
        phase.draw()

    }

    private fun updateToReturnTitle() {
        // The fade-out is created on frame 0 with length 61; from frame 60 on, the switch below
        // runs.
        if(returnTitleCounter < 60){
            if(returnTitleCounter == 0){
                EffectManager.createEffect(EF_fadeout(61,"BLACK"),EffectManager.EffectLayer.TOP)
            }

            returnTitleCounter++
        }else{
            //テキストを表示しないとならない場合→勝利時のみ
            if (endTalkFlag && victoryFlag){
                nextTalk()
            } else{
                returnTitle()
            }
        }
    }

    override fun show() {
        // Member frames are created when the screen is shown, not in init.
        createMemberFrame()
    }

    override fun hide() {}

    override fun pause() {}

    override fun resize(width:Int, height:Int) {
        parent.resize(width, height)
    }

    override fun resume() {
        parent.resume()
    }

    private fun createMemberFrame(){
        val base = 48f
        val length = party.friendsArray.size
        for(i in 0 until length){
            // x = 48 + i·(0.15·width + 72) at y = -25; for a width of 1920 the step is 360, giving
            // 48, 408 and 768 for three friends.
            val diff = (0.15f * DisplayManager.width + 72f) * i
            EffectManager.createEffect(EF_member_frame(this,base + diff,-25f,i),EffectManager.EffectLayer.MIDDLE)
        }
    }

    private fun loadBattleData(){
        // Example: STORY with chapterNumber 0 and stageNumber 2 reads story/stage1_3.csv; SCOUT
        // reads scout/<rivalName>/<difficulty>.csv.
        var battle_file_path = "texts/battle_data/"
        battle_file_path += when(parent.selectedGameMode){
            GameMain.GameMode.STORY->{
                val chapter_number = parent.chapterNumber + 1
                val stage_number = parent.stageNumber + 1
                "story/stage${chapter_number}_$stage_number.csv"
            }
            GameMain.GameMode.SCOUT->{
                val difficultyName = when(parent.difficulty){
                    GameMain.Difficulty.EASY-> "easy"
                    GameMain.Difficulty.NORMAL-> "normal"
                    GameMain.Difficulty.HARD-> "hard"
                    GameMain.Difficulty.VERY_HARD-> "very_hard"
                }
                "scout/${parent.rivalName}/$difficultyName.csv"
            }
            GameMain.GameMode.HUNT-> "hunt"
            else-> throw IllegalStateException("Illegal GameMode!!")
        }

        val fileHandle = Gdx.files.internal(battle_file_path)
        if(!fileHandle.exists()) throw FileNotFoundException("Battle Data File Not Found!")
        val contents = fileHandle.readString()

        // Rows are split on CRLF only, so a file with bare LF line ends becomes one row and the
        // contentArray[1] lookup throws. Each row is "label,value", and only column 1 is read.
        val contentArray = contents.split("\r\n")

        //戦場の背景
        val back = contentArray[0].split(",")[1]
        EffectManager.createEffect(EF_title_back(back),EffectManager.EffectLayer.BACK)

        //戦場に配置する敵数
        val enemy_count = contentArray[1].split(",")[1].toInt()

        //enemies生成
        for(i in 0 until enemy_count){

            var param_file_path = "texts/enemy_data/"

            param_file_path += when(parent.selectedGameMode){
                GameMain.GameMode.STORY->{
                    val chapter_number = parent.chapterNumber + 1
                    val stage_number = parent.stageNumber + 1

                    "story/chapter$chapter_number/stage${chapter_number}_$stage_number" + "_${i + 1}.csv"
                }

                GameMain.GameMode.SCOUT->{
                    val difficultyName = when(parent.difficulty){
                        GameMain.Difficulty.EASY-> "easy"
                        GameMain.Difficulty.NORMAL-> "normal"
                        GameMain.Difficulty.HARD-> "hard"
                        GameMain.Difficulty.VERY_HARD-> "very_hard"
                    }
                    "scout/${parent.rivalName}/${difficultyName}" + "_${i + 1}.csv"
                }

                GameMain.GameMode.HUNT-> "hunt"

                else-> throw IllegalStateException("Illegal GameMode!!")
            }
            // The last argument is the enemy's index; the wait passed is 120 with cellFlag and 240
            // otherwise.
            enemies.add(Enemy(this,param_file_path,if(cellFlag) 120 else 240,i))
        }

        //攻防
        nowTurn = contentArray[2].split(",")[1].toInt()
        maxTurnCount = nowTurn  //maxTurn

        //初期sandStarCount
        sandStarCount = contentArray[3].split(",")[1].toInt()

        //先敵攻撃の場合
        if(contentArray[4].split(",")[1] == "先攻") enemyAttackStartFlag = true

        //BGM
        when(parent.selectedGameMode){
            GameMain.GameMode.STORY->{
                //Endingテキストを表示する場合
                if(contentArray[5].split(",")[1] == "あり") endTalkFlag = true
            }
            GameMain.GameMode.SCOUT,GameMain.GameMode.HUNT->{
                // In SCOUT and HUNT, row 5 names the BGM. It starts here and is stored in
                // parent.nowPlayingBGM, which the exit paths stop later; STORY starts no BGM in
                // this method.
                val bgm_key = contentArray[5].split(",")[1]
                ResourceManager.playBGM(bgm_key)
                parent.nowPlayingBGM = bgm_key
            }
            else -> throw IllegalStateException("Unknown GameMode!!")
        }

        //クリア後クエリ
        for(i in 6 until contentArray.size){
            // Every row read here needs a second column, or split_elem[1] throws; without an
            // "<END>" row, reading runs to the last row, including any trailing empty one.
            val split_elem = contentArray[i].split(",")
            if(split_elem[0] == "<END>") break
            queriesAfterClear.add(split_elem[0] to split_elem[1])
        }
    }

    private fun initEffect(wait_time: Int){
        // Each of the four effects starts in one screen quadrant stretched 1044 px beyond the
        // left/bottom edges, and heads in a random direction within a 180° span.
        val offset = 1044f
        //左下から右上
        EffectManager.createEffect(
            EF_fadein_friends(
                MathUtils.random(0f - offset, DisplayManager.width * 0.5f),
                MathUtils.random(0f - offset, DisplayManager.height * 0.5f),
                MathUtils.random(45f, 225f),
                wait_time - counter
            ), EffectManager.EffectLayer.TOP
        )

        //右下から左上
        EffectManager.createEffect(
            EF_fadein_friends(
                MathUtils.random(DisplayManager.width * 0.5f - offset, DisplayManager.width),
                MathUtils.random(DisplayManager.height * 0.5f - offset, DisplayManager.height),
                MathUtils.random(225f, 405f),
                wait_time - counter
            ), EffectManager.EffectLayer.TOP
        )

        //右上から左下
        EffectManager.createEffect(
            EF_fadein_friends(
                MathUtils.random(DisplayManager.width * 0.5f - offset, DisplayManager.width),
                MathUtils.random(0f - offset, DisplayManager.height * 0.5f),
                MathUtils.random(-45f, 135f),
                wait_time - counter
            ), EffectManager.EffectLayer.TOP
        )

        //左上から右下
        EffectManager.createEffect(
            EF_fadein_friends(
                MathUtils.random(0f - offset, DisplayManager.width * 0.5f),
                MathUtils.random(DisplayManager.height * 0.5f - offset, DisplayManager.height),
                MathUtils.random(135f, 315f),
                wait_time - counter
            ), EffectManager.EffectLayer.TOP
        )
    }

    private fun returnTitle() {
        // A restart request takes priority over every title-return step below.
        if(returnBattleFlag){
            returnBattle()
        }else {

            parent.configWindowAppearFlag = false

            //パラメータ初期化
            when (parent.selectedGameMode) {
                GameMain.GameMode.STORY -> {
                    parent.chapterNumber = 0
                    parent.stageNumber = 0
                }

                GameMain.GameMode.SCOUT -> {
                    parent.groupName = ""
                    parent.rivalName = ""
                    parent.difficulty = GameMain.Difficulty.EASY
                }

                GameMain.GameMode.HUNT -> {}

                else -> throw IllegalStateException("No Battle GameMode!!")
            }

            //タイトルに戻る
            parent.selectedTitleScreenType = GameMain.TitleScreenType.MODE_SELECT
            EffectManager.deleteAllEffect()
            EffectManager.createEffect(EF_fadein(60 / 2, 0, "BLACK"), EffectManager.EffectLayer.TOP)
            parent.setScreen(ModeSelectScreen(parent, false))
            parent.selectedGameMode = GameMain.GameMode.TITLE
            EffectManager.createEffect(
                EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE", true),
                EffectManager.EffectLayer.BOTTOM
            )

            // On the title screen, config sits bottom-right, guide bottom-left, and the sandstar
            // button 450 px up on the right.
            val x = DisplayManager.width - 212f
            val y = 0f
            EffectManager.createEffect(EF_config_icon(this, x, y), EffectManager.EffectLayer.MIDDLE)
            EffectManager.createEffect(EF_guide_icon(this, 0f, y), EffectManager.EffectLayer.MIDDLE)
            EffectManager.createEffect(
                EF_sandstar_confirm_button(this, DisplayManager.width - 215f, 450f + y),
                EffectManager.EffectLayer.MIDDLE
            )

            // After a loss, the LOSE track is stopped instead of the battle BGM.
            if (loseFlag) ResourceManager.stopBGM("LOSE")
            else ResourceManager.stopBGM(parent.nowPlayingBGM)
            ResourceManager.playBGM("TITLE")
        }
    }

    private fun nextTalk(){
        parent.configWindowAppearFlag = false

        EffectManager.deleteAllEffect()
        EffectManager.createEffect(EF_fadein(60 / 2,0,"BLACK"), EffectManager.EffectLayer.TOP)

        ResourceManager.stopBGM(parent.nowPlayingBGM)

        // The talk screen is opened with argument 2; BGM is stopped, but no new track is started
        // here.
        parent.setScreen(
                TalkScreen(parent, 2)
        )
    }

    private fun returnBattle(){
        // Restarts after a loss: LOSE is stopped and the stored battle BGM is played again, which
        // matters for STORY, where loadBattleData starts no music.
        ResourceManager.stopBGM("LOSE")
        ResourceManager.playBGM(parent.nowPlayingBGM)

        // All five layers are cleared before the new BattleScreen is constructed, because its
        // loadBattleData adds the background to BACK at once; clearing afterwards would remove it.
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.BACK)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.BOTTOM)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.MIDDLE)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.HIGH)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.TOP)

        if (cellFlag)
            EffectManager.createEffect(EF_fadein(60 / 2, 150, "BLACK"),EffectManager.EffectLayer.TOP)
        else
            EffectManager.createEffect(EF_fadein(60 / 2, 150, "WHITE"),EffectManager.EffectLayer.TOP)
        parent.setScreen(BattleScreen(parent, cellFlag))
    }

    fun addPressure(){
        // With steps of 11, nine calls reach exactly 99, and later calls stay at 99.
        pressureGauge += 11
        if(pressureGauge>99)pressureGauge=99
    }

}
