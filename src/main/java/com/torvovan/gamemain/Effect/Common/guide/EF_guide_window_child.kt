/*
 * Shows a pop-up list of the guide entries the player has already seen, read from a CSV list and a
 * saved '0'/'1' history string, and opens an EF_guide_lacky guide when one is tapped. update first
 * grows the window and darkens the screen over 15 frames. It then handles input only while
 * guideFlag is false. On closing it shrinks back over 15 frames before clearing
 * parent.childAppearFlag and setting deleteFlag. With more than five entries, input goes through
 * controlTouchAndScroll and draw uses drawScrolledButton, which fades buttons near the list edges;
 * otherwise buttons are tapped directly.
 */
package com.torvovan.gamemain.Effect.Common.guide

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

class EF_guide_window_child(val parent: EF_guide_window_parent, private val buttonKey:String) : NormalUIEffect() {

    /**
     * Frame count: it rises from 0 to 15 while opening and falls back to 0 while closing.
     */
    private var counter = 0

    /**
     * Set by tapping the close button; it switches update to the shrinking branch.
     */
    private var deletePrepareFlag = false

    private val window = NinePatch(ResourceManager.getTexture("CONFIG_WINDOW"), 8, 8, 8, 8)
    private val black = Sprite(ResourceManager.getTexture("BLACK"))
    private val closeButton = Sprite(ResourceManager.getTexture("CLOSE_BUTTON"))

    private var x = DisplayManager.width * 0.5f
    private var y = DisplayManager.height * 0.5f
    private var width = 0f
    private var height = 0f

    private val messageFont = FontManager.generateFont("MAKINAS", 64, Color.WHITE, 5f, Color.BLACK, 2, 2, Color.YELLOW)

    private val layout = GlyphLayout()

    /**
     * True while a guide started from this window is showing. It blocks all input here until that
     * guide's finish callback resets it.
     */
    var guideFlag = false

    //ヘルプID、メッセージ、ボタン画像
    private val buttonArray = Array<Pair<Int, Pair<String, Sprite>>>()
    /**
     * Unscrolled y of each button, index-aligned with buttonArray, so scrolling sets y to base
     * plus pageScrollY instead of accumulating offsets.
     */
    private val baseYPositions = Array<Float>()

    /**
     * Frames the finger stays down after touch-down. A release before 5 frames counts as a tap
     * rather than a drag.
     */
    private var touchedCounter = 0
    /**
     * Help ID of the button under the touch-down point in scroll mode, or -1. It is acted on only
     * at release.
     */
    private var selectedHelpID = -1

    /**
     * Scroll offset, clamped to 0..maxScrollY; larger values move the buttons upward.
     */
    private var pageScrollY = 0f
    /**
     * Previous touch y during a drag, or -1 when no drag is running, so the first dragged frame
     * adds no delta.
     */
    private var beforeTouchY = -1f

    private val scrollBar = Sprite(ResourceManager.getTexture("SCROLL_BAR_W"))
    private val scrollPinch = Sprite(ResourceManager.getTexture("SCROLL_PINCH"))
    private val scaleY = 1.75f
    private var maxScrollY = 0f



    init {

        // Scales the nine-patch borders. The window size itself comes from width and height on
        // each draw.
        window.scale(5f, 5f)
        black.setAlpha(0f)
        black.setScale(100f)
        // Parked far off screen until the opening animation ends and update places it.
        closeButton.setPosition(-9999f, -9999f)

        loadHelpList()

        // The range is 150 per button beyond five, matching the 150 spacing in loadHelpList; for
        // example, 8 buttons give 450. It is read only with more than five buttons, so it is
        // positive whenever it is used.
        maxScrollY = 150f * (buttonArray.size - 5)
        // Must follow loadHelpList, which sets the sprite positions recorded here.
        buttonArray.forEach { baseYPositions.add(it.second.second.y) }

        scrollBar.setScale(1f, scaleY)
        scrollBar.setPosition(DisplayManager.width * 0.825f, DisplayManager.height * 0.275f - 7f)
        // Starts the pinch at the top of the scaled bar, 188 lower. controlTouchAndScroll
        // recomputes it with the same formula.
        scrollPinch.setPosition(scrollBar.x - 1.5f, scrollBar.y + scrollBar.height * scaleY - scrollPinch.height - 188f)
    }

    /**
     * Releases the font generated for this window.
     */
    override fun dispose(){
        messageFont.dispose()
    }

    override fun update() {

        // Per-frame steps over 15 frames. Once open, x is 0.5W − 0.35W = 0.15W with width 0.7W,
        // and y is 0.05H with height 0.9H, so the window is centered.
        val add_x = -DisplayManager.width * 0.35f / 15f
        val add_y = -DisplayManager.height * 0.45f / 15f

        if (deletePrepareFlag == false) {
            if (counter < 15) {
                x += add_x
                y += add_y
                width += -add_x * 2
                height += -add_y * 2
                // Alpha reaches 0.7 at counter 14, because counter is read before it is
                // incremented.
                black.setAlpha(counter * 0.05f)
                counter++
                if(counter == 15){
                    // Centered horizontally, 20 above the window's bottom edge, once the window is
                    // at full size.
                    closeButton.setPosition(x + width * 0.5f - closeButton.width * 0.5f, y + 20f)
                }
            } else {
                //ガイドが表示されていないときだけ操作を受け付ける
                if (guideFlag == false){
                    //ガイドの数が5より多いならスクロール付きの処理を行う
                    if (buttonArray.size > 5) {
                        controlTouchAndScroll()
                    }
                    //そうじゃないなら普通にボタンの処理を行う
                    else {
                        // Without scrolling, a touch acts on its touch-down frame.
                        if(Gdx.input.justTouched()){
                            if(DisplayManager.checkTouchPositionInnerImg(closeButton)){
                                ResourceManager.playSE("DECIDE")
                                deletePrepareFlag = true
                            }
                            controlButtonTouched()
                        }
                    }
                }

            }
        } else {
            // Reverses the opening steps; overlay alpha falls from 0.75 at counter 15 to 0.05 at
            // counter 1.
            x -= add_x
            y -= add_y
            width += add_x * 2
            height += add_y * 2
            black.setAlpha(counter * 0.05f)
            counter--
            if (counter == 0) {
                parent.childAppearFlag = false
                deleteFlag = true
            }
        }
    }

    override fun draw() {
        black.draw(DisplayManager.batch)

        window.draw(DisplayManager.batch, x, y, width, height)
        // Counter equals 15 only while fully open. The first closing frame already lowers it, so
        // the content vanishes as soon as closing starts.
        if (counter == 15) {
            closeButton.draw(DisplayManager.batch)

            // With no '1' in the history, a centered notice is shown instead of buttons.
            if(buttonArray.size == 0){
                val message = "まだ一度もガイドを受けていません"
                layout.setText(messageFont, message)
                messageFont.draw(DisplayManager.batch, message, DisplayManager.width * 0.5f - layout.width * 0.5f, DisplayManager.height * 0.5f + layout.height * 0.5f)

            }
            else{
                if (buttonArray.size > 5) {
                    scrollBar.draw(DisplayManager.batch)
                    scrollPinch.draw(DisplayManager.batch)

                    drawScrolledButton()
                }
                else {
                    for (elem in buttonArray) {
                        val button = elem.second.second
                        val label = elem.second.first
                        button.draw(DisplayManager.batch)

                        layout.setText(messageFont, label)
                        messageFont.draw(DisplayManager.batch, label, button.x + button.width * 0.5f - layout.width * 0.5f, button.y + button.height * 0.5f + layout.height * 0.5f)
                    }
                }
            }
        }

    }

    /**
     * Picks the CSV list and saved history for buttonKey. Each '1' at position index adds a button
     * labelled with CSV line index (lines split on \r\n), stored as index to (label to sprite).
     * Buttons stack down from 0.8375H − 60 by 150 per shown entry, so unseen entries leave no
     * gaps. For example, with history "1010…" entry 0 sits at i=0 and entry 2 at i=1, 150 lower.
     */
    private fun loadHelpList(){
        val file_path:String
        val help_history:String
        if(buttonKey == "GUIDE_BUTTON_TITLE"){
            file_path = "texts/help/title/help_list.csv"
            // Twenty '0's mean nothing seen yet, which gives an empty list.
            help_history = SaveDataManager.loadData("HELP_HISTORY_TITLE", "00000000000000000000")
        }
        else if(buttonKey == "GUIDE_BUTTON_BATTLE"){
            file_path = "texts/help/battle/help_list.csv"
            help_history = SaveDataManager.loadData("HELP_HISTORY_BATTLE", "00000000000000000000")
        }
        else{
            file_path = ""
            help_history = ""
        }

        val file_handle = Gdx.files.internal(file_path)
        val content = file_handle.readString()
        val contentArray = content.split("\r\n")

        var i = 0
        help_history.forEachIndexed{index, c ->
            if(c == '1'){
                val button = Sprite(ResourceManager.getTexture(buttonKey))
                button.setPosition(DisplayManager.width * 0.5f - button.width * 0.5f, DisplayManager.height * 0.8375f - 60f - 150f * i)
                buttonArray.add(index to  (contentArray[index]to button))
                i++
            }
        }

    }

    /**
     * Each button's hit area is inset 280 on each side and 24 at top and bottom. A hit plays the
     * sound, opens help(ID+1).csv for the current screen (ID 0 loads help1.csv) and sets
     * guideFlag. The finalFunc callback clears guideFlag when the guide finishes.
     */
    private fun controlButtonTouched(){
        for(elem in buttonArray){
            val button_img = elem.second.second
            val space_width = 280f
            val space_height = 24f
            val left = button_img.x + space_width
            val right = button_img.x + button_img.width - space_width
            val bottom = button_img.y + space_height
            val top = button_img.y + button_img.height - space_height
            if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)){
                ResourceManager.playSE("DECIDE")
                if(buttonKey == "GUIDE_BUTTON_TITLE"){
                    EffectManager.createEffect(EF_guide_lacky(parent.parent, 0.15f * DisplayManager.height, "texts/help/title/help" + (elem.first+1) + ".csv"){guideFlag = false}, EffectManager.EffectLayer.TOP)
                }
                else if(buttonKey == "GUIDE_BUTTON_BATTLE"){
                    EffectManager.createEffect(EF_guide_lacky(parent.parent, 0.15f * DisplayManager.height, "texts/help/battle/help" + (elem.first+1) + ".csv"){guideFlag = false}, EffectManager.EffectLayer.TOP)
                }
                guideFlag = true
            }
        }
    }


    /**
     * Touch-down only records the button under the finger, holding inside the window drags the
     * list, and a release within 5 frames opens the recorded guide. Because the choice is separate
     * from the action, a drag that starts on a button scrolls without opening it.
     */
    private fun controlTouchAndScroll(){
        if(Gdx.input.justTouched()){
            if(DisplayManager.checkTouchPositionInnerImg(closeButton)){
                ResourceManager.playSE("DECIDE")
                deletePrepareFlag = true
            }
            for(elem in buttonArray){
                val button_img = elem.second.second
                val space_width = 280f
                val space_height = 24f
                val left = button_img.x + space_width
                val right = button_img.x + button_img.width - space_width
                val bottom = button_img.y + space_height
                val top = button_img.y + button_img.height - space_height
                if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)){
                    selectedHelpID = elem.first
                    break
                }
            }

        }
        else if(Gdx.input.isTouched){
            val left = x
            val right = x + width
            val bottom = y
            val top = y + height
            if(DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)){
                val touch_position = DisplayManager.calcTouchPosition()
                if(beforeTouchY == -1f){
                    beforeTouchY = touch_position.y
                }
                // Moving the finger up raises pageScrollY by the same amount: from 100, with
                // beforeTouchY 500 and y 520, it becomes 120 before clamping.
                pageScrollY -= beforeTouchY - touch_position.y
                if(pageScrollY < 0){
                    pageScrollY = 0f
                }
                else if(pageScrollY > maxScrollY){
                    pageScrollY = maxScrollY
                }

                //スクロールバーのピンチを移動させる処理
                val scroll_rate = pageScrollY / maxScrollY
                // Moves the pinch down the bar's free length (scaled bar height minus pinch
                // height) in proportion to the rate, keeping the 188 offset used in init.
                scrollPinch.y = scrollBar.y + scrollBar.height * scaleY - scrollPinch.height - (scrollBar.height * scaleY - scrollPinch.height) * scroll_rate - 188f

                for((index, pair) in buttonArray.withIndex()){
                    val sprite = pair.second.second
                    // Set from the stored base rather than by adding the delta, so clamping cannot
                    // make positions drift.
                    sprite.y = baseYPositions[index] + pageScrollY
                }
                beforeTouchY = touch_position.y
            }
            else{
                beforeTouchY = -1f
            }

            // Counts held frames to tell a drag from a tap.
            touchedCounter++
        }
        else{
            beforeTouchY = -1f
        }

        // Runs on every frame without a touch. selectedHelpID is then -1 unless a touch was just
        // released, so only that release can open a guide.
        if(!Gdx.input.isTouched){
            if(touchedCounter < 5){
                for(elem in buttonArray){
                    val button = elem.second.second
                    val centerY = button.y + button.height * 0.5f
                    //変な位置には効果を発動しない
                    if(centerY <= 244f || centerY >= 1000f) continue

                    if(selectedHelpID == elem.first){
                        ResourceManager.playSE("DECIDE")
                        if(buttonKey == "GUIDE_BUTTON_TITLE"){
                            EffectManager.createEffect(EF_guide_lacky(parent.parent, 0.15f * DisplayManager.height, "texts/help/title/help" + (elem.first+1) + ".csv"){guideFlag = false}, EffectManager.EffectLayer.TOP)
                        }
                        else if(buttonKey == "GUIDE_BUTTON_BATTLE"){
                            EffectManager.createEffect(EF_guide_lacky(parent.parent, 0.15f * DisplayManager.height, "texts/help/battle/help" + (elem.first+1) + ".csv"){guideFlag = false}, EffectManager.EffectLayer.TOP)
                        }
                        guideFlag = true
                    }
                }
            }
            // Reset so the next touch counts from zero and an old selection cannot fire later.
            touchedCounter = 0
            selectedHelpID = -1
        }
    }

    /**
     * Fades each button and label over 10 units beyond the 290..940 band of centers. A center at
     * 285 gives (285 − 290 + 10) / 10 = 0.5 alpha, and a center below 280 or above 950 is
     * invisible.
     */
    private fun drawScrolledButton(){
        for(elem in buttonArray){
            val button = elem.second.second
            val label = elem.second.first
            val centerY = button.y + button.height * 0.5f
            val bottomLimit = 290f
            val topLimit = 940f
            var alpha = 1f

            if(centerY < bottomLimit){
                alpha =(centerY - bottomLimit + 10f )/ 10f
                if(centerY < bottomLimit - 10f){
                    alpha = 0f
                }
            }
            else if(centerY > topLimit){
                alpha =( topLimit + 10f - centerY )/ 10f
                if(centerY > topLimit + 10f){
                    alpha = 0f
                }

            }

            button.draw(DisplayManager.batch, alpha)
            layout.setText(messageFont, label)
            // The font is shared with the other draw paths, so its alpha is set per label and
            // restored to 1 afterwards.
            messageFont.color.a = alpha
            messageFont.draw(DisplayManager.batch, label, button.x + button.width * 0.5f - layout.width * 0.5f, button.y + button.height * 0.5f + layout.height * 0.5f)
            messageFont.color.a = 1f
        }
    }

}
