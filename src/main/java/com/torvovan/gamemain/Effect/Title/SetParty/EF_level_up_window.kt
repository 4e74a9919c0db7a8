/*
 * Shows a pop-up where the player spends sand stars to raise one friend's level, with that
 * friend's stats before and after. Construction reads the friend's level, level cap and sand star
 * total from SaveDataManager, and the per-level stats from a CSV file. update() grows the window
 * over appearTime frames, handles taps on the arrows, close and execute buttons, and shrinks the
 * window again once pushedFlag is set. A confirmed level-up writes the new level and the reduced
 * sand star archive to the save data. While a confirm or error window from EffectManager is open,
 * childWindowAppearFlag freezes update().
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_sandstar
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.EF_sw_skill_level
import com.torvovan.gamemain.Effect.Common.EF_two_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Party
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.Title.SetPartyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Array

import java.io.FileNotFoundException

/**
 * レベルアップウィンドウ
 * ウィンドウ生成
 */
class EF_level_up_window(
    val parent: ScreenEx,
    private val statusWindow: EF_sw_skill_level,
    private val friendsName: String,
    private val finishFunc: () -> Unit) : NormalUIEffect() {

    //実数値を保存するデータクラス
    data class StatusStructure(
        val HP: String,
        val ATK: String,
        val DEF: String,
        val TOA: String)
    /**
     * Nine-patch frame drawn at the animated x, y, width and height; init scales its 8-pixel
     * borders five times.
     */
    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)

    //出現に使う変数
    private val appearTime = 15
    /**
     * Frames elapsed in the opening animation. Both update() and draw() test counter == appearTime
     * to mean "fully open", so the counter must stop at exactly appearTime.
     */
    private var counter = 0

    //消すときに使う変数
    private var deleteCounter = 0

    /**
     * Window rectangle, starting as a zero-size point at screen centre. After 15 opening steps, x
     * reaches 0.1 of the screen width, y reaches 0, width 0.8 of the screen width and height the
     * full screen height.
     */
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0f
    private var height = 0f
    /**
     * Alpha of the black full-screen cover. Fifteen steps of 0.033 take it to about 0.495, and the
     * closing animation takes it back down.
     */
    private var coverAlpha = 0f

    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))

    //押されたときに使う変数
    private var pushedFlag = false
    private val titleFont = FontManager.getFontImpl("NORMAL48W2")
    private val titleFontYellow = FontManager.getFontImpl("NORMAL48Y2")
    private val titleFontGray = FontManager.getFontImpl("NORMAL48G2")
    private val titleFontBlue = FontManager.getFontImpl("NORMAL48B2")

    private val font = FontManager.getFontImpl("NORMAL32W2")
    /**
     * Shared GlyphLayout, used only to measure text width so each string can be centred or
     * right-aligned before it is drawn.
     */
    private val layout = GlyphLayout()

    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
    private val screenCover = Sprite(ResourceManager.getTexture("BLACK"))
    private val back = Sprite(ResourceManager.getTexture("BLACK"))
    private val arrow = Sprite(ResourceManager.getTexture("ARROW"))
    private val triIconLeft = Sprite(ResourceManager.getTexture("TRI_ICON"))
    private val triIconRight = Sprite(ResourceManager.getTexture("TRI_ICON"))
    private val executeLevelUpButton = Sprite(ResourceManager.getTexture("EXECUTE_LV_UP"))

    //レベルアップテーブル
    private val levelUpTable = Sprite(ResourceManager.getTexture("LEVEL_UP_TABLE"))

    //レベルアップ子ウィンドウ関連
    private var childWindowAppearFlag = false

    //ステータス実数値リスト
    private val statusArray = Array<StatusStructure>()

    //何レベル加算するか
    private var addLevelValue = 1

    //サンドスターの総数
    private var allSandStarCount = 0

    //レベル値
    private var friendsLevel = 0
    /**
     * Highest level the friend may reach. Every check has the form friendsLevelCap >= friendsLevel
     * + addLevelValue, so a friend at level 20 with cap 20 is offered no level-up.
     */
    private var friendsLevelCap = 0

    //レベルアップウィンドウ生成
    init {

        window.scale(5f, 5f)
        // Places the pinch image far to the left of the screen; draw() still draws it every frame.
        pinch.setX(-9999f)

        //クローズボタン設定
        closeButton.setPosition(DisplayManager.width * 3 / 4f - closeButton.width * 0.5f + 50, DisplayManager.height * 0.01f)

        // Fills allSandStarCount, friendsLevel and friendsLevelCap from the save data; update()
        // and draw() read these values from the first frame.
        loadSandStarCount()
        loadFriendsLevelInfo()

        arrow.setPosition(DisplayManager.width * 0.5f - arrow.width * 0.5f, DisplayManager.height * 0.65f - 10)

        triIconLeft.setScale(0.75f)
        triIconLeft.rotate(0f)
        // Both triangles sit over the "after" column, 90 px either side of the same point; the
        // right one is rotated 180 degrees so it points the other way.
        triIconLeft.setPosition(DisplayManager.width * 0.5f + levelUpTable.width * 0.25f + 30 - 90, DisplayManager.height * 0.5f + 45)

        triIconRight.setScale(0.75f)
        triIconRight.rotate(180f)
        triIconRight.setPosition(DisplayManager.width * 0.5f + levelUpTable.width * 0.25f + 30 + 90, DisplayManager.height * 0.5f + 45)

        back.setSize(1400f, 620f)
        back.setPosition(DisplayManager.width * 0.5f - back.width * 0.5f, DisplayManager.height * 0.15f + 5)

        levelUpTable.setPosition(DisplayManager.width * 0.5f - levelUpTable.width * 0.5f, DisplayManager.height * 0.175f + 10)
        executeLevelUpButton.setPosition(DisplayManager.width * 0.1f + 50, DisplayManager.height * 0.01f + 20)

        loadStatusTable()

    }


    //--------------------------------------------------------------------------------------------------------
    /**
     *  ステータス値テーブルからデータを保存しておく
     */
    private fun loadStatusTable() {

        //ステータス値テーブルからデータを取得する
        val file_handle = Gdx.files.internal("texts/friends_data/$friendsName.csv")
        // Precondition: every friend that can open this window needs
        // texts/friends_data/<friendsName>.csv as an internal asset, or construction fails with
        // FileNotFoundException.
        if (!file_handle.exists()) {
            throw FileNotFoundException("Friends Status File Not Found!!")
        }
        // Rows must be separated by CRLF. Row 1 only supplies the column count; rows 2, 3 and 4
        // hold HP, ATK and DEF; row 14 holds TOA; column 0 of each row is a label. A row 1 with 21
        // fields gives 20 levels, stored as statusArray[0] for level 1 through statusArray[19] for
        // level 20.
        val s = file_handle.readString()

        //データを\r\nで分割
        val split_content = s.split("\r\n")

        //レベルの数を取得
        val level_count = split_content[1].split(",").size - 1

        //各ステータスの値を取得
        val hp_array = split_content[2].split(",")
        val atk_array = split_content[3].split(",")
        val def_array = split_content[4].split(",")
        val toa_array = split_content[14].split(",")

        //各ステータスの値を記録とリスト保存
        for(i in 0 until level_count) {
            //各レベル値を先頭からの順番で取り出す
            //先頭列は除外
            val index = i + 1
            // Values stay as strings because they are only drawn as text. Any stat row with fewer
            // fields than row 1 makes this indexing throw.
            val status = StatusStructure(hp_array[index], atk_array[index], def_array[index], toa_array[index])
            statusArray.add(status)
        }

    }

    //--------------------------------------------------------------------------------------------------------
    override fun dispose() {

    }

    //--------------------------------------------------------------------------------------------------------
    override fun update() {

        //子ウィンドウが存在しないときなら処理を進める
        if (!childWindowAppearFlag) {

            //出現のために加算する変数
            val add_x = DisplayManager.width * 0.4f / appearTime
            // add_x and add_y are per-frame steps sized so that appearTime steps cover 0.4 of the
            // screen width and 0.5 of its height on each side of the centre. Closing reuses the
            // same steps, so the window shrinks back to a point.
            val add_y = DisplayManager.height * 0.5f / appearTime

            if (!pushedFlag) {

                //appearTimeフレームかけてポップアップする
                if (counter < appearTime) {
                    x -= add_x
                    y -= add_y
                    width += 2 * add_x
                    height += 2 * add_y
                    coverAlpha += 0.033f
                    counter++

                    //出現し終わったときにサンドスターのエフェクトを生成する
                    if (counter == appearTime) {

                        // The sand star effect is created once, on the frame the opening finishes,
                        // and only when a level-up is possible. It receives a lambda that reads
                        // this window's current pushedFlag each time it is called.
                        if(friendsLevelCap >= friendsLevel + addLevelValue) {
                            EffectManager.createEffect(EF_sandstar(DisplayManager.width * 0.5f, DisplayManager.height * 0.8f,
                                    EffectManager.EffectLayer.HIGH, { pushedFlag }), EffectManager.EffectLayer.HIGH)
                        }

                    }


                }

                // This check also runs on the very frame counter reaches appearTime. The branches
                // form an else-if chain, so one tap acts on at most one control, tried in this
                // order: right arrow, left arrow, close, execute.
                if(counter == appearTime && Gdx.input.justTouched()) {

                    //(右のつまみ)レベルが加算
                    if (DisplayManager.checkTouchPositionInnerImg(triIconRight)) {
                        ResourceManager.playSE("DECIDE")

                        // Example: level 18, cap 20, addLevelValue 2. A tap makes it 3; 18 + 3 >
                        // 20, so it drops back to 2.
                        addLevelValue++

                        //既にキャップ値についていたら
                        if(friendsLevel + addLevelValue > friendsLevelCap) {
                            addLevelValue--
                        }

                    }

                    //(左のつまみ)レベルが減算
                    else if (DisplayManager.checkTouchPositionInnerImg(triIconLeft)) {

                        ResourceManager.playSE("DECIDE")

                        addLevelValue--

                        //レベルは下げすぎることができない
                        if (addLevelValue < 1) {
                            // addLevelValue never goes below 1, so the "after" column is always at
                            // least one level above the "before" column.
                            addLevelValue = 1
                        }

                    }

                    //クローズボタンが押された場合
                    else if (DisplayManager.checkTouchPositionInnerImg(closeButton)) {

                        ResourceManager.playSE("DECIDE")

                        // Starts the closing branch below, which ends by calling finishFunc.
                        pushedFlag = true

                    }

                    //レベルアップボタンが押された場合
                    else if(friendsLevelCap >= friendsLevel + addLevelValue && DisplayManager.checkTouchPositionInnerImg(executeLevelUpButton)) {

                        ResourceManager.playSE("DECIDE")

                        // The execute button reacts only while the cap allows the chosen amount,
                        // the same test draw() uses to hide it. Each level costs one sand star, so
                        // raising 3 levels needs allSandStarCount of at least 3.
                        if(addLevelValue > allSandStarCount) {

                            //サンドスターの数が足りないために実行不可
                            val text = "サンドスターが足りません！"

                            EffectManager.createEffect(EF_one_button_window(parent, text,
                                    500f, 200f, {
                                // Only reopens this window's input; nothing is saved, and the
                                // chosen amount is kept.
                                childWindowAppearFlag = false
                            }), EffectManager.EffectLayer.TOP)


                        }
                        else {

                            val text = "本当にレベルアップしてよろしいですか？"

                            EffectManager.createEffect(EF_two_button_window(parent, text,
                                    700f, 200f, {

                                // The save data is updated before the party is rebuilt, so the new
                                // Party("FIRST_PARTY") is constructed after the new level is
                                // written. Precondition: parent must be a SetPartyScreen, or the
                                // cast below throws when the player confirms.
                                executeLevelUp()

                                val setPartyScreen = this.parent as SetPartyScreen
                                setPartyScreen.party = Party("FIRST_PARTY")

                                // After the level-up, this window starts closing, and the same two
                                // flags are set on statusWindow.
                                childWindowAppearFlag = false
                                pushedFlag = true

                                //親ウィンドウのフラグも変更
                                statusWindow.childWindowAppearFlag = false
                                statusWindow.pushedFlag = true

                            }, {

                                // Cancel path: nothing is written, but the flags on this window
                                // and on statusWindow are set exactly as after a confirm, so this
                                // window closes too.
                                childWindowAppearFlag = false
                                pushedFlag = true

                                //親ウィンドウのフラグも変更
                                statusWindow.childWindowAppearFlag = false
                                statusWindow.pushedFlag = true

                            }), EffectManager.EffectLayer.TOP)

                        }

                        //子ウィンドウ表示中は処理を止める
                        childWindowAppearFlag = true

                    }

                }


            }
            else {

                //ポップアップ表示を消す
                if (deleteCounter < appearTime) {
                    // Reverses the opening steps one for one; after appearTime steps the rectangle
                    // is back at a point and coverAlpha is near zero.
                    x += add_x
                    y += add_y
                    width -= 2 * add_x
                    height -= 2 * add_y
                    coverAlpha -= 0.033f
                    deleteCounter++
                }
                //消えたら終わりの処理
                else {
                    //終了時の処理を呼ぶ
                    finishFunc()
                    // finishFunc runs on the frame after the last shrinking step, and deleteFlag
                    // is set right after it.
                    deleteFlag = true
                }
            }


        }

    }

    //--------------------------------------------------------------------------------------------------------
    override fun draw() {

        pinch.draw(DisplayManager.batch, 1f)

        screenCover.draw(DisplayManager.batch, coverAlpha)
        //窓描画
        window.draw(DisplayManager.batch, x, y, width, height)
        // Contents are drawn only while the window is fully open and not closing, which is exactly
        // when update() accepts taps.
        if (counter == appearTime && !pushedFlag) {
            closeButton.draw(DisplayManager.batch)

            // When even one more level would exceed the cap, only this message and the close
            // button are shown; the arrows and execute button are neither drawn nor tappable.
            if(friendsLevelCap < friendsLevel + addLevelValue) {

                val caption = "これ以上レベルを上げることができません！"
                layout.setText(titleFont, caption)
                val caption_x = DisplayManager.width * 0.5f - layout.width * 0.5f
                val caption_y = DisplayManager.height * 0.5f
                titleFont.draw(DisplayManager.batch, caption, caption_x, caption_y)

            }
            else {

                back.draw(DisplayManager.batch, 0.625f)
                levelUpTable.draw(DisplayManager.batch)

                //画面中央に揃える
                val caption = "サンドスターを消費して、フレンズをレベルアップできます！"
                layout.setText(titleFont, caption)
                val caption_x = DisplayManager.width * 0.5f - layout.width * 0.5f
                val caption_y = DisplayManager.height * 0.95f
                titleFont.draw(DisplayManager.batch, caption, caption_x, caption_y)

                val caption1 = "※サンドスターは、最も古いものから順に消費されます。"
                // The note reuses caption_x, so it starts at the left edge of the centred title
                // line rather than being centred itself.
                font.draw(DisplayManager.batch, caption1, caption_x, caption_y - 60)

                val caption2 = "残りサンドスター数：$allSandStarCount"
                layout.setText(titleFontYellow, caption2)
                // Right-aligned 90 px inside the window's right edge by subtracting the measured
                // text width.
                titleFontYellow.draw(DisplayManager.batch, caption2, x + width - layout.width - 90, caption_y - 150)

                val caption3 = "現在のステータス"
                layout.setText(titleFont, caption3)
                // Here width is the fully opened window width, so the two headings sit a quarter
                // of the window width left and right of the screen centre.
                titleFont.draw(DisplayManager.batch, caption3, DisplayManager.width * 0.5f - width * 0.25f - layout.width * 0.5f, caption_y - 265)

                arrow.draw(DisplayManager.batch)

                val caption4 = "更新後のステータス"
                layout.setText(titleFont, caption4)
                titleFont.draw(DisplayManager.batch, caption4, DisplayManager.width * 0.5f + width * 0.25f - layout.width * 0.5f, caption_y - 265)

                drawStatusTable()

                triIconLeft.draw(DisplayManager.batch)
                triIconRight.draw(DisplayManager.batch)
                executeLevelUpButton.draw(DisplayManager.batch)

            }

        }

    }

    //ステータステーブルの描画を行う
    private fun drawStatusTable() {

        val caption_y = DisplayManager.height * 0.95f

        // The statusArray index is the level minus one. Example: level 5 with addLevelValue 3
        // reads index 4 for level 5 and index 7 for level 8. draw() calls this only when the new
        // level is within the cap, so the CSV must list at least friendsLevelCap levels.
        val before_status = statusArray[friendsLevel - 1]
        val after_status = statusArray[friendsLevel + addLevelValue - 1]

        // Row 0 is the level number, followed by HP, ATK, DEF and TOA, drawn 95 px apart downward
        // from caption_y - 376.
        val before_status_array = arrayOf(friendsLevel, before_status.HP, before_status.ATK, before_status.DEF, before_status.TOA)
        val after_status_array = arrayOf(friendsLevel + addLevelValue, after_status.HP, after_status.ATK, after_status.DEF, after_status.TOA)

        //まず更新前のステータスを表示
        for((i, elem) in before_status_array.withIndex()) {

            val caption = elem.toString()
            layout.setText(titleFont, caption)
            titleFont.draw(DisplayManager.batch, caption, DisplayManager.width * 0.5f - levelUpTable.width * 0.25f - layout.width * 0.5f - 60,
                    caption_y - 376 - 95 * i)

        }

        //次に更新後のステータスを表示
        for((i, elem) in after_status_array.withIndex()) {

            val caption = elem.toString()

            layout.setText(titleFont, caption)

            //1つ目(レベル)は黄色、サンドスターが足りない場合は灰色で表示
            val font = if (i == 0) {
                // Gray marks a level the player cannot pay for; tapping execute in that state
                // opens the shortage message instead.
                if (addLevelValue > allSandStarCount) {
                    titleFontGray
                }
                else {
                    titleFontYellow
                }
            } else {
                titleFontBlue
            }

            font.draw(DisplayManager.batch, caption,
                    DisplayManager.width * 0.5f + levelUpTable.width * 0.25f - layout.width * 0.5f + 60,
                    caption_y - 376 - 95 * i)

        }

    }

    //サンドスター記録データを読み込む
    private fun loadSandStarCount() {

        //サンドスターのリポジトリデータをもらう
        val sandstar_archive = SaveDataManager.loadData("SAND_STAR_RF", "")

        //各アーカイブ(,で区切られている)をカンマで分割
        val split_archive = sandstar_archive.split(",")

        // The archive is a comma-separated list of entries shaped count:rest, usually ending with
        // a trailing comma.
        var count = 0

        split_archive.forEach {
            // Empty pieces are skipped, such as the one after the trailing comma or the whole of
            // an empty archive.
            if (it == "") {
                return@forEach
            }

            //各要素は先頭の残数とそれ以降が:で区切られている
            val split_elem = it.split(":")

            // Only positive counts are added; for example, "2:a,0:b,3:c," gives 5. A count that is
            // not an integer throws NumberFormatException.
            if(split_elem[0].toInt() > 0) {
                count += split_elem[0].toInt()
            }

        }

        allSandStarCount = count

    }

    //対象のフレンズのレベル値とレベル上限を読み込む
    private fun loadFriendsLevelInfo() {

        // Level 1 and cap 20 are the defaults when these keys are absent from the save data.
        friendsLevel = SaveDataManager.loadData("${friendsName}_l", 1)
        friendsLevelCap = SaveDataManager.loadData("${friendsName}_lc", 20)

    }

    //サンドスターを消費して、レベルアップを実行する
    private fun executeLevelUp() {

        ResourceManager.playSE("PIRO")

        //レベル値を増加させる
        SaveDataManager.saveData("${friendsName}_l", friendsLevel + addLevelValue)

        //セーブデータを書き出す
        SaveDataManager.flushData()

        //アーカイブの先頭から残数のある要素を一つずつ消費していく
        for(i in 0 until addLevelValue) {

            // The level has already been saved and flushed before any sand star is removed. Each
            // pass reloads the archive written by the previous pass and takes one star from the
            // first entry whose count is positive; all other entries are copied unchanged.
            val sandstar_archive = SaveDataManager.loadData("SAND_STAR_RF", "")

            //各アーカイブ(,で区切られている)をカンマで分割
            val split_archive = sandstar_archive.split(",")

            //書き直した後のアーカイブ
            var new_archive = ""

            //一つ減らすフラグ
            var is_oldest = true

            split_archive.forEach {
                if (it == "") {
                    return@forEach
                }
                if(!is_oldest) {
                    new_archive += it + ","
                    return@forEach
                }

                //各要素は先頭の残数とそれ以降が:で区切られている
                val split_elem = it.split(":")

                //残数が0だったら飛ばす
                var sandstar_count = split_elem[0].toInt()
                // Entries already at zero are written back as they are, so the archive keeps all
                // its entries and their order.
                if(sandstar_count <= 0) {
                    //ちゃんと記録しとく
                    new_archive += it + ","
                    return@forEach
                }

                //最も古い場所で発見したため数を減らして記録
                sandstar_count -= 1
                // Example: "2:a,3:b," with addLevelValue 3 becomes "1:a,3:b,", then "0:a,3:b,",
                // then "0:a,2:b,". The rewritten entry keeps only the count and the field after
                // the first colon.
                new_archive += "${sandstar_count}:${split_elem[1]},"
                is_oldest = false
            }

            SaveDataManager.saveData("SAND_STAR_RF", new_archive)
            SaveDataManager.flushData()

        }

        // The in-memory values are brought in line with the save data, and addLevelValue returns
        // to 1. The confirm callback then sets pushedFlag, so the window closes.
        allSandStarCount -= addLevelValue
        friendsLevel += addLevelValue
        addLevelValue = 1
        childWindowAppearFlag = false

    }

}
