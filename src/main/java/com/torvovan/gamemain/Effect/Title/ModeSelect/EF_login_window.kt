/*
 * Shows a login-bonus window that grows out from the screen centre over 15 frames, shows a
 * two-week calendar and closes when the close button is tapped. At construction the saved archive,
 * whose entries carry a date in their second colon-separated field, is pruned to recent days.
 * Every missing day in the last 14 is granted and recorded, and per-day stamp and hide flags are
 * built; all of this is saved at once. When opening finishes, update creates 14 tiles and one
 * EF_login_mark per day. Each mark is given a lambda reading pushedFlag, so the marks delete
 * themselves when closing starts. Closing shrinks the window back, then clears the parent's
 * config-window flag and calls finishFunc.
 */
package com.torvovan.gamemain.Effect.Title.ModeSelect

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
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

//ログインウィンドウ
class EF_login_window(
        val parent:ScreenEx,
        timestamp:String,
        private val sandStarArchive:List<String>,
        private val finishFunc:()->Unit
) : NormalUIEffect() {

    val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
    private var counter = 0
    private val appearTime = 15
    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private var coverAlpha = 0f
    private val titleFont = FontManager.getFontImpl("NORMAL64W3")
    private val font = FontManager.getFontImpl("NORMAL32W2")
    private val layout = GlyphLayout()
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))
    private val screenCover = Sprite(ResourceManager.getTexture("BLACK"))

    private var width = 0f
    private var height = 0f
    private var pushedFlag = false
    private var deleteCounter = 0

    private val backArray = Array<Sprite>()
    private val stampFlags = Array<Boolean>()
    private val notDrawFlags = Array<Boolean>()

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
    /**
     * The timestamp must be in yyyy/MM/dd form, or parse throws ParseException.
     */
    private var now:Date = dateFormat.parse(timestamp)
    private val calendar = Calendar.getInstance()
    /**
     * 86,400,000 ms; day differences use integer division, so part days round toward zero.
     */
    private val msForDay = 24 * 60 * 60 * 1000
    private val weekTimestamps = Array<String>()

    init{
        window.scale(5f, 5f)
        pinch.x = -9999f
        closeButton.setPosition(DisplayManager.width * 0.5f - closeButton.width * 0.5f, DisplayManager.height * 0.125f)

        calendar.time = now

        deleteExpiredSandstarAndGetSandstar()
    }

    override fun update() {

        // Each opening frame moves the corner by 0.4 of the screen divided by 15 and grows the
        // size by twice that. After 15 frames the window spans from 0.1 to 0.9 of the screen,
        // centred.
        val add_x = DisplayManager.width * 0.4f / appearTime
        val add_y = DisplayManager.height * 0.4f / appearTime

        if(!pushedFlag){

            if(counter < appearTime){
                x -= add_x
                y -= add_y
                width += add_x * 2f
                height += add_y * 2f
                // 15 × 0.033 ≈ 0.5 final cover alpha.
                coverAlpha += 0.033f
                counter++

                if(counter == appearTime){
                    val back_size = 200f

                    // The 14 tiles form two rows of seven, column i%7 and row i/7. The flag arrays
                    // were filled oldest day first, so tile i matches day i.
                    for (i in 0 until 14) {

                        val back = Sprite(ResourceManager.getTexture("BLACK"))
                        back.setSize(back_size, back_size)
                        // Columns are 210 px apart and the second row is 260 px lower, leaving
                        // room for the date label drawn 235 px above each tile's bottom.
                        back.x = DisplayManager.width * 0.15f - 60f + (i % 7) * (back_size + 10f)
                        back.y = DisplayManager.height * 0.6f - 65f - (i / 7) * (back_size + 60f)
                        backArray.add(back)

                        // The +100 offsets centre the mark on its 200 px tile.
                        EffectManager.createEffect(EF_login_mark(back.x + 100f, back.y + 100f, stampFlags[i], notDrawFlags[i], {pushedFlag}), EffectManager.EffectLayer.TOP)
                    }
                }
            }

            if(Gdx.input.justTouched()){
                if (DisplayManager.checkTouchPositionInnerImg(closeButton)){
                    ResourceManager.playSE("DECIDE")
                    pushedFlag = true
                }
            }
        }
        else{
            // Closing mirrors the opening steps taken.
            if(deleteCounter < counter){
                x += add_x
                y += add_y
                width -= add_x * 2f
                height -= add_y * 2f
                coverAlpha -= 0.033f
                deleteCounter++
            }
            else{
                parent.parent.configWindowAppearFlag = false
                finishFunc()
                deleteFlag = true
            }
        }

    }

    override fun draw() {
        pinch.draw(DisplayManager.batch, 1f)
        screenCover.draw(DisplayManager.batch, coverAlpha)
        window.draw(DisplayManager.batch, x, y, width, height)

        // Content shows only while fully open and not closing.
        if(counter == appearTime && !pushedFlag){

            val caption = "サンドスターを入手しました！"
            layout.setText(titleFont, caption)
            titleFont.draw(DisplayManager.batch, caption, DisplayManager.width * 0.5f - layout.width * 0.5f, DisplayManager.height * 0.85f)

            backArray.forEach { back -> back.draw(DisplayManager.batch, 0.625f) }

            weekTimestamps.forEachIndexed { i, text ->
                layout.setText(font, text)
                val correspondBack = backArray[i]
                font.draw(DisplayManager.batch, text, correspondBack.x + correspondBack.width * 0.5f - layout.width * 0.5f, correspondBack.y + 235f)
            }

            closeButton.draw(DisplayManager.batch)

        }

    }

    /**
     * Rebuilds the archive string and fills weekTimestamps, stampFlags and notDrawFlags, one entry
     * per day for 14 days. This must run before update builds the tiles, which index these arrays.
     */
    private fun deleteExpiredSandstarAndGetSandstar(){

        var new_archive = ""

        // 2週間以上前の日付は古い記録として消去する
        for(elem:String in sandStarArchive){

            // Empty entries, such as one left by a trailing comma, are skipped.
            if(elem != ""){
                val split_elem = elem.split(":")
                val record = split_elem[1]

                val record_date = dateFormat.parse(record)
                // A record 13 days old is kept and one 14 days old is dropped; a record dated
                // after now gives a negative difference and is kept.
                val subtract = record_date.let { (now.time - it.time) / msForDay }

                if(subtract < 14) new_archive += "$elem,"
            }
        }

        // カレンダー読み込み
        calendar.add(Calendar.DATE, -13)

        for(i in 0 until 14){
            val check_day = calendar.time
            val check_day_formatted = dateFormat.format(check_day)
            weekTimestamps.add(check_day_formatted.substring(5)) // 2019/01/01を01/01へ
            // A day counts as held if any entry in the unpruned input has exactly this formatted
            // date.
            val login = sandStarArchive.firstOrNull { it != "" && it.split(":")[1] == check_day_formatted }

            // サンドスターの記録が存在していなかったら2018/1/20より後であれば獲得
            if(login == null){
                val border_day = dateFormat.parse("2018/1/20")
                if(check_day > border_day){
                    new_archive += "1:$check_day_formatted,"

                    // A newly granted day gets the stamp animation.
                    stampFlags.add(true)
                    notDrawFlags.add(false)
                }
                else{
                    // Days on or before the border are neither stamped nor drawn.
                    stampFlags.add(false)
                    notDrawFlags.add(true)
                }

            }
            else{
                // An already-held day is drawn as a plain mark.
                stampFlags.add(false)
                notDrawFlags.add(false)
            }

            // カレンダーを1日進ませる。
            calendar.add(Calendar.DATE, 1)

        }

        // Replaces the whole stored archive with the kept entries plus new grants, each ending in
        // a comma.
        SaveDataManager.saveData("SAND_STAR_RF", new_archive)
        SaveDataManager.flushData()
    }
}
