/*
 * Shows a window listing stored sandstars with the days left on each. On the first update,
 * loadSandStar fetches today's date through TimeManager and parses the saved "SAND_STAR_RF" text
 * into count/date pairs. While a fetch error is pending nothing moves, and the load is retried
 * after the error callback clears the flag. The nine-patch then grows from the screen centre over
 * appearTime frames. draw shows the list, or an empty message, only once the window is fully open
 * and before the close button is tapped. Closing shrinks the window back, clears the owner's
 * configWindowAppearFlag and sets deleteFlag.
 */
package com.torvovan.gamemain.Effect.Title.Common

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.TimeManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.Array

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EF_sandstar_confirm_window(val parent: ScreenEx) : NormalUIEffect() {

    // ウィンドウ背景
    val window = NinePatch(
        ResourceManager.getTexture("CONFIG_WINDOW"),
        8, 8, 8, 8)

    // 現在のウィンドウ座標
    private var x = 0f
    private var y = 0f
    // 現在のウィンドウサイズ
    private var width = 0f
    private var height = 0f
    // ウィンドウ開閉時間
    private val appearTime = 15
    private var counter = 0
    private var deleteCounter = 0
    private var pushedFlag = false
    /**
     * True while a fetch error is pending; loadSandStar then returns false without fetching until
     * the callback passed to challengeGetNowTimeData resets it.
     */
    private var errorWindowAppearFlag = false

    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))

    // 各種フォントの作成
    private val font = FontManager.getFontImpl("NORMAL32W2")
    private val cautionFont = FontManager.getFontImpl("NORMAL32Y2")
    private val cautionFont2 = FontManager.getFontImpl("NORMAL32R2")
    private val layout = GlyphLayout()

    // 閉じるボタンの画像
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))

    // サンドスターの配列情報
    private val sandstarArray = Array<Pair<String, String>>()

    private val back = Sprite(ResourceManager.getTexture("BLACK"))

    // 取得した現在日付
    private var timestamp = ""
    // csvの日付をミリ秒に変換するための変換器
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
    private lateinit var now: Date
    // カレンダー
    private val calendar = Calendar.getInstance()
    // 一日をミリ秒に直した値
    private val msForDay = 1000 * 60 * 60 * 24

    init {
        window.scale(5f,5f)
        pinch.x = -9999f

        y = DisplayManager.height * 0.5f
        x = DisplayManager.width * 0.5f

        closeButton.setPosition(
            DisplayManager.width * 0.5f - closeButton.width * 0.5f,
            DisplayManager.height * 0.25f * 0.5f)

        back.setSize(800f, 600f)
        back.setPosition(
            DisplayManager.width * 0.5f - back.width * 0.5f,
            DisplayManager.height * 0.3f - 5f)

    }

    override fun update() {
        // 1フレーム中にどの程度動かせばいいか
        val add_x = DisplayManager.width * 0.25f / appearTime
        val add_y = DisplayManager.height * 0.4f / appearTime
        // ウィンドウが開いている時の処理
        if(counter == 0 && !loadSandStar()){
        } else{
            if(pushedFlag==false){
                if(counter < appearTime){
                    x -= add_x
                    y -= add_y
                    width += add_x * 2f
                    height += add_y * 2f
                    counter++
                }
                if(Gdx.input.justTouched()){
                    // バツボタンが押されたら終わる
                    if(DisplayManager.checkTouchPositionInnerImg(closeButton)){
                        ResourceManager.playSE("DECIDE")
                        pushedFlag = true
                    }
                }
            } else{
                // Closing reverses the opening steps taken, so the size returns to zero.
                if(deleteCounter < counter){
                    x += add_x
                    y += add_y
                    width -= add_x * 2f
                    height -= add_y * 2f
                    deleteCounter++
                } else{
                    // Clears the owner's flag that blocks title-button touches, then marks this
                    // effect for removal.
                    parent.parent.configWindowAppearFlag = false
                    deleteFlag = true
                }
            }
        }

    }

    override fun draw() {
        pinch.draw(DisplayManager.batch, 1f)
        window.draw(DisplayManager.batch, x, y, width, height)
        // 画像配置が終わり、閉じるボタンが押されていなければ表示
        if(counter == appearTime &&
            pushedFlag==false){
                back.draw(DisplayManager.batch,0.625f)
            // drawSandStarList draws rows as a side effect and returns false when no entry has a
            // positive count, so saved entries whose counts are all zero still show the empty
            // message.
            if(sandstarArray.size != 0 && drawSandStarList()){
            } else{
                val message = "サンドスターがありません！"
                layout.setText(font, message)
                font.draw(DisplayManager.batch, message,
                    DisplayManager.width * 0.5f - layout.width * 0.5f,
                    back.y + back.height * 0.5f + layout.height)
            }
            closeButton.draw(DisplayManager.batch)
        }

    }

    private fun loadSandStar() : Boolean{
        if(errorWindowAppearFlag){
            return false
        }
        // The callback resets the error flag so a later frame can retry; "Network Error" is the
        // sentinel for a failed fetch.
        timestamp = TimeManager.challengeGetNowTimeData(parent){ errorWindowAppearFlag = false }
        // エラーが発生した場合はエラーを表示するウィンドウを出す
        if(timestamp == "Network Error"){
            errorWindowAppearFlag = true
            return false
        }
        // 現在日付を変換
        now = dateFormat.parse(timestamp)
        calendar.time = now
        val sandstar_format = SaveDataManager.loadData("SAND_STAR_RF", "")
        // サンドスター入手日の羅列をはじめに分解
        var sandstar_str_array = sandstar_format.split(",")
        for(element in sandstar_str_array){
            if(element != ""){
                // 更にそこから個数と入手日に分解
                val split_elem = element.split(":")
                sandstarArray.add(Pair(split_elem[0], split_elem[1]))
            }
        }
        return true
    }
    // サンドスター残り日数の表示
    private fun drawSandStarList() : Boolean{
        // count numbers the drawn rows. Each row sits 40 pixels below the previous one, and the
        // first sits 25 pixels below the panel's top.
        var count = 0
        for(elem in sandstarArray){
            if(elem.first.toInt() > 0) {
                count++
                val record = dateFormat.parse(elem.second)
                val subtract = (now.time - record.time) / msForDay
                // Days left out of 14 since acquisition, clamped at zero. Acquired 10 whole days
                // ago gives 4, shown zero-padded as "あと04日！"; 20 days ago gives 0. Three days or
                // fewer switch to cautionFont2.
                val result = if(14 - subtract < 0) 0L else  14 - subtract
                // 警告
                val caution = "あと" + "${if(result < 10) '0' else ""}" +  "${result}日！"
                layout.setText(cautionFont, caution)
                val caution_width = layout.width
                if(result <= 3) {
                    cautionFont2.draw(DisplayManager.batch, caution,
                        back.x + 20f,
                        back.y + 15f + back.height - 40f * count
                    )
                } else{
                    cautionFont.draw(DisplayManager.batch, caution,
                        back.x + 20f,
                        back.y + 15f + back.height - 40f * count
                    )
                }
                // 入手日＋個数の表示
                val message = "入手日：${elem.second}　個数：${elem.first}"
                layout.setText(font, message)
                // The detail text starts 30 pixels right of the measured warning width, so it
                // follows the warning on the same row.
                font.draw(DisplayManager.batch, message,
                    back.x + 20f + caution_width + 30f,
                    back.y + 15f + back.height - 40f * count
                )
            }
        }
        // count == 0の場合は処理アリ
        return count > 0
    }
}
