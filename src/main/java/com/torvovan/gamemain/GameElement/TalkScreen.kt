/*
 * Runs one scripted story conversation read from a CSV file, then hands off to a battle or back to
 * the title. The constructor loads the file for the parent's current chapter and stage into
 * contentArray. render calls update once per frame, which takes one of three paths by priority:
 * returning to title, the timed transition to battle, or advancing the talk. nextTalk reads one
 * row at a time, creates character and text effects, and passes the row's event and BGM columns to
 * two parsers for the NAME<target> format. Reaching an <END> row, by reading or by skip, either
 * sets returnFlag or starts the battle transition, and from then on talk input is no longer
 * handled.
 */
package com.torvovan.gamemain.GameElement

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_fadeout_cell
import com.torvovan.gamemain.Effect.Battle.System.EF_fadeout_friends
import com.torvovan.gamemain.Effect.Common.EF_change_scene_fadein
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.Common.EF_fadein
import com.torvovan.gamemain.Effect.Common.EF_fadeout
import com.torvovan.gamemain.Effect.Common.config.EF_config_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_icon
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Talk.EF_skip_button
import com.torvovan.gamemain.Effect.Talk.EF_talk_back
import com.torvovan.gamemain.Effect.Talk.EF_talk_character
import com.torvovan.gamemain.Effect.Talk.EF_talk_content
import com.torvovan.gamemain.Effect.Talk.EF_talk_frame
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_button
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.Title.ModeSelectScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import java.io.FileNotFoundException

class TalkScreen(parent: GameMain, talkFileNumber: Int): ScreenEx(parent) {
    /**
     * Incremented before each CHANGEBACK, so every background effect gets a new id and the first
     * one is 1.
     */
    var backID: Int
    /**
     * Frames since the screen started, capped at 120. The first row is read when it reaches 60,
     * and talk input is handled only after that.
     */
    var counter = 0
    /**
     * Frames left from a WAIT event. Touches and auto-advance are held until it is back to 0.
     */
    private var waitCounter = 0
    var prepareMoveFlag: Boolean
    /**
     * Set from column 1 of the <END> row. It chooses the longer cell transition and is passed on
     * to BattleScreen.
     */
    private var battleWithCellFlag = false
    private var prepareMoveCounter = 0
    private var returnTitleCounter = 0
    /**
     * True only for talk file number 2. In that case <END> returns to the title instead of
     * starting a battle.
     */
    private var endTalkFlag: Boolean

    private var contents = ""
    private var contentArray: List<String>

    /**
     * Index of the next row to read. Once the <END> row is reached, it stays on that row.
     */
    var talkIndex: Int
    /**
     * Stays -1 until the first row is read, then holds the image id of the latest row.
     */
    var nowTalkImgID: Int
    /**
     * Pixel position of the latest row's character, taken from the screen fractions in columns 2
     * and 3.
     */
    var imgPosX: Float = 0f
    var imgPosY: Float = 0f

    var contentAllShownFlag: Boolean
    var frameTouchedFlag: Boolean
    var skipFlag: Boolean
    var autoFlag: Boolean
    //skipFlagが立つとskip()で<END>まで飛ばす
    var characterDeleteFlag: Boolean
    //characterDeleteFlagはnextTalk()でfalseにセットし、<CHARACTER_DELETE>を読み込んだときeventInterpret()内でtrueにセットされる

    var nextCharacterCoverColor: String
    //次に生成するキャラクターを塗る色

    init {
        //トークイベント用変数定義
        backID = 0
        counter = 0

        prepareMoveFlag = false

        returnTitleCounter = 0

        endTalkFlag = (talkFileNumber == 2)

        talkIndex = 0

        nowTalkImgID = -1

        contentAllShownFlag = false
        frameTouchedFlag = false

        skipFlag = false
        autoFlag = false
        characterDeleteFlag = false

        nextCharacterCoverColor = "NOTHING"

        //読み込んだ章データ(ホントにクソ雑)
        val chapter_number = parent.chapterNumber + 1
        val stage_number = parent.stageNumber + 1
        // The stored numbers are zero-based. With chapterNumber 0, stageNumber 1 and file number
        // 1, this gives texts/talk/story/chapter1/story1_2_1.csv.
        val filePath = "texts/talk/story/chapter" + chapter_number + "/story" + chapter_number + "_" + stage_number + "_" + talkFileNumber + ".csv"

        val fileHandle: FileHandle = Gdx.files.internal(filePath)

        //このファイルが存在しねえってなったら、エラー投げろ
        if (!fileHandle.exists()) {
            throw FileNotFoundException("Talk File Not Found!")
        }

        //fileHandleから文字列の抽出とデータ群の分割
        contents = fileHandle.readString()
        // Rows are split on CRLF only, so a file with bare LF line endings becomes a single
        // element.
        contentArray = contents.split("\r\n")
    }

    override fun render(delta: Float) {
        update()

        //エフェクトの更新・描画
        EffectManager.update()

        // Layers are drawn BACK, BOTTOM, MIDDLE, TOP, so each later layer appears over the earlier
        // ones.
        EffectManager.draw(EffectManager.EffectLayer.BACK)
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun pause() {}
    override fun resume() {
        parent.resume()
    }
    override fun hide() {}
    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun show() {
        //TalkManagerのエフェクト生成
        EffectManager.createEffect(EF_talk_frame(this), EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_config_icon(this, DisplayManager.width - 212.0f, 0.0f), EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_skip_button(this), EffectManager.EffectLayer.MIDDLE)

        //シーン切り替えのフェードイン
        val name_array = arrayOf("ARAISAN", "FENNEK", "SERVAL", "KABAN")
        // random(0, 3) includes both ends, so any of the four names can be picked.
        val index = MathUtils.random(0, 3)
        EffectManager.createEffect(
            EF_change_scene_fadein(
                name_array[index],
                DisplayManager.width * 0.5f, DisplayManager.height * 0.5f, 512.0f, 512.0f,
                Vector3(0.0f, 0.0f, 0.0f)
            ),
            EffectManager.EffectLayer.TOP
        )
    }
    override fun dispose() {}

    private fun update() {
        // returnFlag is inherited and checked first, so once it is set it overrides both the
        // battle transition and talking.
        if (returnFlag) {
            //フェードアウトを待ってからタイトルへ戻る
            if (returnTitleCounter < 60) {
                if (returnTitleCounter == 0) {
                    EffectManager.createEffect(EF_fadeout(61, "BLACK"), EffectManager.EffectLayer.TOP)
                }
                returnTitleCounter++
            } else {
                returnTitle()
            }
        } else if (prepareMoveFlag) {
            //移動準備内の処理
            waitChangeScene()
        } else {
            //会話中の処理
            controlTalkScene()
        }
    }

    private fun waitChangeScene() {
        // Cell timeline in frames: 60 starts the BGM chosen at <END>, 180 starts a black fade-out,
        // 208 starts a black fade-in, and 210 zooms the camera out to 50 and switches screens. The
        // counter stops at 210.
        if (battleWithCellFlag) {
            //エフェクトの生成動作が終わったら、そのときに行う処理
            if (prepareMoveCounter == 60) {
                ResourceManager.playBGM(parent.nowPlayingBGM)
            } else if (prepareMoveCounter == 180) {
                EffectManager.createEffect(EF_fadeout(30, "BLACK"), EffectManager.EffectLayer.TOP)
            } else if (prepareMoveCounter == 208) {
                EffectManager.createEffect(EF_fadein(30, 3, "BLACK"), EffectManager.EffectLayer.TOP)
            } else if (prepareMoveCounter == 210) {
                DisplayManager.camera.zoom = 50.0f
                moveToBattleScreen()
            }
            if (prepareMoveCounter < 210) {
                prepareMoveCounter++
            }
        } else {
            // For other battles, a white fade-out starts at 60 and the screen switches at 90.
            if (prepareMoveCounter == 60) {
                //フェードアウトの生成
                EffectManager.createEffect(EF_fadeout(32, "WHITE"), EffectManager.EffectLayer.TOP)
            } else if (prepareMoveCounter == 90) {
                moveToBattleScreen()
            }
            if (prepareMoveCounter < 90) {
                prepareMoveCounter++
            }
        }
    }

    private fun controlTalkScene() {
        // counter equals 60 exactly once because it stops at 120, so this reads only the first
        // row. Later rows come from the two step methods, which run only from 61 onward.
        if (counter == 60) {
            //次の会話内容へ
            parent.configWindowAppearFlag = false
            nextTalk()
        }

        if (counter > 60) {
            if (autoFlag) {
                autoTalkNextStep()
            } else {
                manualTalkNextStep()
            }
        }

        if (counter < 120) {
            counter++
        }
        // The countdown happens after the step methods have checked it. So a WAIT<90> read on one
        // frame allows the next advance 90 frames later at the earliest.
        if (waitCounter > 0) {
            waitCounter--
        }

        // Checked every frame. skip sets returnFlag or prepareMoveFlag, so from the next frame
        // update no longer comes here.
        if (skipFlag) {
            skip()
        }
    }

    /**
     * AUTO lasts for a single row: once the wait runs out, the flag is cleared and the next row is
     * read. So AUTO with WAIT<n> advances after n frames without a touch.
     */
    private fun autoTalkNextStep() {
        if (waitCounter == 0) {
            autoFlag = false
            nextTalk()
        }
    }

    /**
     * The first touch shows the whole text and the second reads the next row. A touch during a
     * wait is kept in frameTouchedFlag and acted on when the wait reaches 0.
     */
    private fun manualTalkNextStep() {
        if (frameTouchedFlag) {
            if (waitCounter == 0) {
                if (contentAllShownFlag) {
                    contentAllShownFlag = false
                    //コンテントが全部表示されてたらnextTalk()
                    nextTalk()
                } else {
                    //全文表示済みにする
                    contentAllShownFlag = true
                }
                frameTouchedFlag = false
            }
        }
    }


    /**
     * Row columns are: 0 text, 1 speaker, 2 and 3 position as screen fractions, 4 texture key or
     * NOTHING, 5 image id, 6 events, 7 BGM commands. On an <END> row, column 1 names the battle
     * type, and columns 6 and 7 hold BGM names. Text cannot contain commas, since rows are split
     * on them.
     */
    private fun nextTalk() {
        //デフォルトはfalse
        characterDeleteFlag = false

        //今回の内容を読み込む
        val split_content = contentArray[talkIndex].split(",")
        val talk_content = split_content[0]

        // talkIndex is not advanced on this branch, so it stays on the <END> row.
        if (talk_content == "<END>") {
            if (endTalkFlag) {
                returnFlag = true
            } else {
                prepareMoveToBattleScreen(split_content)
            }
        } else {
            //中身のデータ抽出
            val talker_name = split_content[1]
            // With a width of 1280, a value of 0.25 gives 320.
            imgPosX = split_content[2].toFloat() * DisplayManager.width
            imgPosY = split_content[3].toFloat() * DisplayManager.height
            val texture_key = split_content[4]
            val img_id = split_content[5].toInt()
            val event_name = split_content[6]
            val bgm_control_command = split_content[7]

            //キャラクターの生成
            if (texture_key != "NOTHING") {
                EffectManager.createEffect(
                    EF_talk_character(
                        this,
                        imgPosX,
                        imgPosY,
                        img_id,
                        texture_key,
                        nextCharacterCoverColor
                    ), EffectManager.EffectLayer.BOTTOM
                )
                nextCharacterCoverColor = "NOTHING"
            }

            //会話エフェクトの生成
            EffectManager.createEffect(
                EF_talk_content(
                    this,
                    talk_content,
                    talker_name,
                    talkIndex
                ), EffectManager.EffectLayer.MIDDLE
            )

            if (event_name != "NOTHING") {
                eventInterpret(event_name)
            }
            if (bgm_control_command != "NOTHING") {
                bgmControl(bgm_control_command)
            }

            nowTalkImgID = img_id

            //次のトークへ
            talkIndex++
        }
    }
    /**
     * Each event must have the form NAME<target>, and any text after '>' is dropped. An event
     * missing '<' or '>' runs past the end of the string and throws. For example, WAIT<90>|AUTO<>
     * yields WAIT with "90", then AUTO with an empty target. Unknown names throw.
     */
    private fun eventInterpret(event_name: String) {
        //イベント「NAME<target>|NAME<target>|...」
        val split_event = event_name.split("|")

        for (events in split_event) {
            var name = ""
            var target = ""

            var i = 0
            while (events[i] != '<') {
                name += events[i]
                i += 1
            }
            i += 1
            while (events[i] != '>') {
                target += events[i]
                i += 1
            }

            //コードによって分岐分けしていくよ
            when (name) {
                "NEXT_CHARACTER_COVER_COLOR" -> nextCharacterCoverColor = target
                "CHANGEBACK" -> {
                    backID += 1
                    EffectManager.createEffect(EF_talk_back(this, target, backID), EffectManager.EffectLayer.BACK)
                }
                "COVER_COLOR" -> EffectManager.createEffect(EF_cover_color("BLACK", { false }, { talkIndex == target.toInt() }), EffectManager.EffectLayer.BACK)
                "FADEOUT" -> EffectManager.createEffect(EF_fadeout(60, target), EffectManager.EffectLayer.TOP)
                "AUTO" -> autoFlag = true
                "WAIT" -> waitCounter = target.toInt()
                "FLASH" -> EffectManager.createEffect(EF_fadein(30, 0, target), EffectManager.EffectLayer.TOP)
                "CHARACTER_DELETE" -> characterDeleteFlag = true
                "FADEIN" -> EffectManager.createEffect(EF_fadein(60, 0, target), EffectManager.EffectLayer.TOP)
                else -> throw Exception("Illegal Event!")
            }
        }
    }
    /**
     * Uses the same NAME<target> format and has the same failure cases as eventInterpret.
     */
    private fun bgmControl(command: String) {
        //コマンド「NAME<target>|NAME<target>|...」
        val split_command = command.split("|")

        for (commands in split_command) {
            var command_name = ""
            var target = ""

            var i = 0
            while (commands[i] != '<') {
                command_name += commands[i]
                i += 1
            }
            i += 1
            while (commands[i] != '>') {
                target += commands[i]
                i += 1
            }

            when (command_name) {
                "BGMPLAY" -> {
                    ResourceManager.playBGM(target)
                    // Recorded so the <END> row can tell whether the battle BGM differs from what
                    // is playing. BGMSTOP leaves this value unchanged.
                    parent.nowPlayingBGM = target
                }
                "BGMSTOP" -> ResourceManager.stopBGM(target)
                else -> throw Exception("Illegal Command!")
            }
        }
    }

    /**
     * Scans from the current row to the first <END> without reading the rows in between, so their
     * characters, events and BGM commands are not applied. If there is no <END> row, the scan runs
     * past the list and throws. talkIndex is left unchanged.
     */
    private fun skip() {
        var i = talkIndex
        var split_content: List<String>
        while (true) {
            split_content = contentArray[i].split(",")

            if (split_content[0] == "<END>") {
                break
            }
            i++
        }

        if (endTalkFlag) {
            returnFlag = true
        } else {
            prepareMoveToBattleScreen(split_content)
        }
    }

    /**
     * Plays the encounter sound and the transition effect, settles the BGM, then sets
     * prepareMoveFlag so that update runs waitChangeScene on later frames.
     */
    private fun prepareMoveToBattleScreen(line: List<String>) {
        //セルとの戦闘かどうかを判断
        battleWithCellFlag = (line[1] == "CELL")

        if (battleWithCellFlag) {
            ResourceManager.playSE("GLASS_CRACK")
            EffectManager.createEffect(EF_fadeout_cell(), EffectManager.EffectLayer.TOP)
        } else {
            ResourceManager.playSE("ENCOUNT1")
            EffectManager.createEffect(EF_fadeout_friends(), EffectManager.EffectLayer.TOP)
        }

        //line[6]にBGM名があれば、そのBGMを止める
        if (line[6] != "NOTHING") {
            ResourceManager.stopBGM(line[6])
        }

        //line[7]をnowplayingBGMと比べて、同じなら何もしない違うなら、今のBGMを止めて次のBGMをplay
        if (line[7] != "NOTHING") {
            // For a cell battle, the new BGM is only recorded here; waitChangeScene starts it at
            // frame 60.
            if (parent.nowPlayingBGM != line[7]) {
                ResourceManager.stopBGM(parent.nowPlayingBGM)
                parent.nowPlayingBGM = line[7]
                if (!battleWithCellFlag) {
                    ResourceManager.playBGM(line[7])
                }
            }
        }

        //コンフィグアイコンがしまわれる
        parent.configWindowAppearFlag = true

        prepareMoveFlag = true
    }

    private fun moveToBattleScreen() {
        // TOP is kept so that the fade effects already running carry over into the battle screen.
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.BACK)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.BOTTOM)
        EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.MIDDLE)

        if (!battleWithCellFlag) {
            EffectManager.createEffect(EF_fadein(30, 150, "WHITE"), EffectManager.EffectLayer.TOP)
        }

        //コンフィグアイコンが出てくる
        parent.configWindowAppearFlag = false
        //BattleScreenを作る
        parent.screen = BattleScreen(parent, battleWithCellFlag)
    }

    private fun returnTitle() {
        // Only STORY leaves this screen. SCOUT and HUNT return without changing anything.
        when (parent.selectedGameMode) {
            GameMain.GameMode.STORY -> {
                //STORYの場合は、全ての記録をリセットする
                parent.chapterNumber = 0
                parent.stageNumber = 0

                parent.selectedTitleScreenType = GameMain.TitleScreenType.MODE_SELECT
                // Every layer, TOP included, is cleared before the fade-in and title effects are
                // created, so no talk effects remain.
                EffectManager.deleteAllEffect()
                EffectManager.createEffect(EF_fadein(30, 0, "BLACK"), EffectManager.EffectLayer.TOP)
                parent.screen = ModeSelectScreen(parent, false)
                parent.selectedGameMode = GameMain.GameMode.TITLE


                //タイトルのエフェクト再生
                //title_backmodeが出てくる
                EffectManager.createEffect(
                    EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE", true),
                    EffectManager.EffectLayer.BOTTOM
                )

                EffectManager.createEffect(EF_config_icon(this, DisplayManager.width - 212.0f, 0.0f), EffectManager.EffectLayer.MIDDLE)
                EffectManager.createEffect(EF_guide_icon(this, 0.0f, 0.0f), EffectManager.EffectLayer.MIDDLE)
                EffectManager.createEffect(EF_sandstar_confirm_button(this, DisplayManager.width - 215.0f, 0.0f + 450.0f), EffectManager.EffectLayer.MIDDLE)

                //BGMをTITLEへ切り替える
                ResourceManager.stopBGM(parent.nowPlayingBGM)
                ResourceManager.playBGM("TITLE")
            }
            GameMain.GameMode.SCOUT, GameMain.GameMode.HUNT -> return
            else -> throw Exception("No Talk GameMode!!")
        }
    }
}
