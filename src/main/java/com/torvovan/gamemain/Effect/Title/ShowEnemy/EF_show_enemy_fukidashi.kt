/*
 * Shows a speech bubble on the enemy-introduction screen that grows in, lists scrollable tagged
 * text read from a CSV file, and shrinks away once the screen is leaving. The constructor picks
 * the file from the game mode and reads the scroll limit and enemy count from its second and third
 * lines. update() runs the grow/shrink animation and, while the bubble is fully open, turns drags
 * into pageScrollY. draw() re-parses the whole text each frame through parseStory/parseTag, and
 * drawContent() resets the cursor afterwards. IMGPATH tags spawn an EF_scroll_img once per
 * distinct path, tracked in imgPathList.
 */
package com.torvovan.gamemain.Effect.Title.ShowEnemy

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ShowEnemyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array
import java.io.FileNotFoundException

class EF_show_enemy_fukidashi(val parent: ShowEnemyScreen, var x: Float, var y: Float) :
    NormalUIEffect() {
    private val img = Sprite(ResourceManager.getTexture("KABAN_FUKIDASHI"))
    /**
     * Frames of the opening animation; 15 means fully open, which gates touch handling and text
     * drawing.
     */
    private var counter = 0
    /**
     * Frames of the closing animation; it must stay 0 for the text to be drawn.
     */
    private var deleteCounter = 0

    private var contents = ""

    /**
     * Parse cursor into contents, reset to 0 after every full pass.
     */
    private var index = 0

    private val layout = GlyphLayout()
    private val charBlack = FontManager.getFontImpl("TALK38B")
    private val charRed = FontManager.getFontImpl("TALK38R")

    //スクロールバー
    private val scrollBar = Sprite(ResourceManager.getTexture("SCROLL_BAR"))
    private val scrollPinch = Sprite(ResourceManager.getTexture("SCROLL_PINCH"))

    /**
     * Pen position for the next glyph; reset to these start values after each pass.
     */
    private var charX: Float = DisplayManager.width * 0.4f
    private var charY: Float = DisplayManager.height * 0.8f
    private val charSpace = 40.0f
    private val lineSpace = 46.0f

    /**
     * These flags persist between characters; each tag toggles its flag, so opening and closing
     * tags must come in pairs.
     */
    private var tagAnalyzeFlag = false
    private var redColorFlag = false
    private var noSpaceFlag = false
    private var centeringFlag = false
    private var imgPathFlag = false

    /**
     * Counts IMGPATH tags closed during the current pass and picks each image's horizontal slot.
     */
    private var enemyDrawCount = 0

    private var tag = ""
    /**
     * Characters collected between an opening and closing NP, CENTER or IMGPATH tag, drawn or used
     * when the closing tag is seen.
     */
    private var tmpString = ""

    private val imgPathList = Array<String>()

    /**
     * -1 marks that no drag is in progress, so the first touched frame sets a reference instead of
     * scrolling.
     */
    private var beforeTouchY = -1.0f

    /**
     * The first three lines of the file are never drawn; each '\r' uses up one count before charY
     * starts moving down.
     */
    private val notDrawCount = 3
    private var notDrawCountNow = notDrawCount

    private var maxScrollY = 0.0f
    var pageScrollY = 0.0f

    private var enemyCount = 0

    init {
        img.setScale(0.0f)
        img.setPosition(x, y)

        val filePath = when (parent.parent.selectedGameMode) {
            GameMain.GameMode.STORY -> {
                var strProgress =
                    "${parent.parent.chapterNumber + 1}_${parent.parent.stageNumber + 1}"
                "texts/title_enemy_info/story/stage${strProgress}.csv"
            }
            GameMain.GameMode.SCOUT -> {
                var level = when (parent.parent.difficulty) {
                    GameMain.Difficulty.EASY -> "easy"
                    GameMain.Difficulty.NORMAL -> "normal"
                    GameMain.Difficulty.HARD -> "hard"
                    GameMain.Difficulty.VERY_HARD -> "very_hard"
                }
                "texts/title_enemy_info/scout/${parent.parent.rivalName}/$level.csv"
            }
            else -> throw IllegalStateException("Unknown Gamemode!!")
        }

        val fileHandle = Gdx.files.internal(filePath)
        if (!fileHandle.exists()) throw FileNotFoundException("Enemy Information File Not Found!")
        contents = fileHandle.readString()

        var split = contents.split("\r\n")
        maxScrollY = split[1].toFloat()
        enemyCount = split[2].toInt()

        scrollBar.setPosition(DisplayManager.width * 0.8625f + 10.0f, img.y + 130.0f)
        // The pinch starts at the top of the bar, which matches pageScrollY = 0.
        scrollPinch.setPosition(scrollBar.x - 1.5f, scrollBar.y + scrollBar.height - scrollPinch.height)
    }

    override fun dispose() {
        // calcAlpha lowers these fonts' alpha while drawing, so full opacity is restored when the
        // effect goes away.
        charBlack.color.a = 1.0f
        charRed.color.a = 1.0f
    }

    override fun update() {
        if (parent.nextFlag || parent.returnFlag) {
            if (deleteCounter < 15) {
                // The scale falls from 1.0 to 0.076 over frames 0 to 14 while x moves back 15 × 33
                // = 495 px; deleteFlag is set on the 16th frame.
                img.setScale(1.0f - deleteCounter * 0.066f)
                img.x -= 33
                deleteCounter++
            } else deleteFlag = true
        } else {
                if (counter < 15) {
                    // The scale goes 0, 0.066 … 0.924 and x gains 495 px in total, after which
                    // counter stays at 15.
                    img.setScale(counter * 0.066f)
                    img.x += 33
                    counter++
                }
        }

        if (counter == 15 && deleteCounter == 0) {
            contentTouched()
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch)

        if (counter == 15 && deleteCounter == 0) {
            scrollBar.draw(DisplayManager.batch)
            scrollPinch.draw(DisplayManager.batch)
            drawContent()
        }
    }

    private fun contentTouched() {
        if (!parent.nextFlag && !parent.returnFlag && !parent.parent.configWindowAppearFlag) {
            if (Gdx.input.isTouched) {
                if (DisplayManager.checkTouchPositionInnerImg(img)) {
                    val touch = DisplayManager.calcTouchPosition()
                    if (beforeTouchY == -1.0f) beforeTouchY = touch.y

                    // Moving the finger up from y 300 to 310 raises pageScrollY by 10, which lifts
                    // the text by 10 px.
                    pageScrollY -= beforeTouchY - touch.y

                    if (pageScrollY < 0.0f) pageScrollY = 0.0f
                    else if (pageScrollY > maxScrollY) pageScrollY = maxScrollY


                    // Maps the scroll into 0..1 so the pinch slides from the top of the bar (0) to
                    // its bottom (maxScrollY).
                    val yRate = pageScrollY / maxScrollY
                    scrollPinch.y =
                        scrollBar.y + scrollBar.height - scrollPinch.height - (scrollBar.height - scrollPinch.height) * yRate
                    beforeTouchY = touch.y
                } else beforeTouchY = -1.0f
            } else beforeTouchY = -1.0f
        }
    }

    private fun drawContent() {
        // The whole text is parsed and drawn again every frame, so anything done here also runs
        // once per frame.
        while (index < contents.length) {
            if (tagAnalyzeFlag) parseTag() else parseStory()

            index++
        }

        // Resets the cursor and pen so the next frame starts again from the top of the text.
        notDrawCountNow = notDrawCount
        index = 0
        charX = DisplayManager.width * 0.4f
        charY = DisplayManager.height * 0.8f
        enemyDrawCount = 0
    }

    private fun parseStory() {
        when (val char = contents[index]) {
            '\r' -> {
                charX = DisplayManager.width * 0.4f
                // The '\r' of each of the three skipped lines only lowers the counter; later ones
                // move the pen down one line.
                if (notDrawCountNow > 0) notDrawCountNow--
                else charY -= lineSpace
                // Steps over the '\n' of the "\r\n" pair; the loop's own increment then moves past
                // it.
                index++
            }
            '<' -> tagAnalyzeFlag = true
            else -> {
                // Characters of the skipped header lines are dropped.
                if (notDrawCountNow > 0) return
                // Inside NP, CENTER or IMGPATH the characters are buffered instead of drawn.
                if (noSpaceFlag || centeringFlag || imgPathFlag) {
                    tmpString += char
                } else {
                    if (redColorFlag) {
                        charRed.color.a = calcAlpha(charY + pageScrollY)
                        charRed.draw(DisplayManager.batch, char.toString(), charX, charY + pageScrollY)
                    }
                    else {
                        charBlack.color.a = calcAlpha(charY + pageScrollY)
                        charBlack.draw(DisplayManager.batch, char.toString(), charX, charY + pageScrollY)
                    }

                    charX += charSpace
                }
            }
        }
    }

    private fun parseTag() {
        when (val char = contents[index]) {
            '>' -> {
                when (tag) {
                    //文字間隔を空けずにまとめて描画する
                    "NP" -> {
                        if (noSpaceFlag) {
                            if (redColorFlag) {
                                layout.setText(charRed, tmpString)
                                charRed.color.a = calcAlpha(charY + pageScrollY)
                                charRed.draw(DisplayManager.batch, tmpString, charX, charY + pageScrollY)
                            } else {
                                layout.setText(charBlack, tmpString)
                                charBlack.color.a = calcAlpha(charY + pageScrollY)
                                charBlack.draw(DisplayManager.batch, tmpString, charX, charY + pageScrollY)
                            }
                            // The block moves the pen by its measured width rather than by
                            // charSpace per character.
                            charX += layout.width
                            tmpString = ""
                        }
                        noSpaceFlag = !noSpaceFlag
                    }
                    "RED" -> {
                        redColorFlag = !redColorFlag
                    }
                    "CENTER" -> {
                        if (centeringFlag) {
                            // Centre of the text area minus half of charSpace per character; 5
                            // characters start 100 px left of centre and end 100 px right of it.
                            // Centred text is always black.
                            charX =
                                img.x + 40.0f + img.width * 0.5f - charSpace * 0.5f * tmpString.length
                            for (i in tmpString.indices) {
                                charBlack.color.a = calcAlpha(charY + pageScrollY)
                                charBlack.draw(DisplayManager.batch, tmpString[i].toString(), charX, charY + pageScrollY)
                                charX += charSpace
                            }
                            tmpString = ""
                        }
                        centeringFlag = !centeringFlag
                    }
                    //敵の画像をパスを指定して読み込む
                    "IMGPATH" -> {
                        if (imgPathFlag) {
                            var loadFlag = true
                            var id = 0
                            //すでに同じパスの画像がロードされている場合処理をスキップ
                            for (i in imgPathList) {
                                if (i == tmpString) {
                                    loadFlag = false
                                    break
                                }
                                id++
                            }
                            if (loadFlag) {
                                //敵のcsvファイルのパスを指定する

                                var paramFilePathBase = "texts/enemy_data/"

                                when (parent.parent.selectedGameMode) {
                                    GameMain.GameMode.STORY -> {
                                        var c = parent.parent.chapterNumber + 1
                                        var s = parent.parent.stageNumber + 1

                                        var chapterDir = "chapter$c"
                                        var stageFile = "stage${c}_$s"

                                        // Chapter 2, stage 3, first new image gives
                                        // texts/enemy_data/story/chapter2/stage2_3_1.csv.
                                        paramFilePathBase += "story/${chapterDir}/${stageFile}_${id + 1}.csv"
                                    }

                                    GameMain.GameMode.SCOUT -> {
                                        var level = when (parent.parent.difficulty) {
                                            GameMain.Difficulty.EASY -> "easy"
                                            GameMain.Difficulty.NORMAL -> "normal"
                                            GameMain.Difficulty.HARD -> "hard"
                                            GameMain.Difficulty.VERY_HARD -> "very_hard"
                                        }
                                        paramFilePathBase =
                                            "texts/enemy_data/scout/${parent.parent.rivalName}/${level}_${id + 1}.csv"
                                    }

                                    GameMain.GameMode.HUNT -> {
                                        paramFilePathBase += "hunt"
                                    }

                                    else -> throw Exception("Illegal GameMode!!")
                                }

                                //3つまで画像を描画可
                                var baseX = img.x + 40.0f + img.width * 0.5f
                                // With 3 enemies the images sit at offsets -spacing, 0 and
                                // +spacing from the centre; with 2 they sit at ±spacing/2; with 1
                                // the image is centred. Any other count throws.
                                var spacing = (img.width - 40.0f) * 0.25f
                                var y = img.y + img.height - 220.0f

                                baseX += when (enemyCount) {
                                    1 -> 0.0f
                                    2 -> -spacing * 0.5f + enemyDrawCount * spacing
                                    3 -> -spacing + enemyDrawCount * spacing
                                    else -> throw Exception("Enemy Count Capacity Over!!")
                                }

                                EffectManager.createEffect(
                                    EF_scroll_img(this, baseX, y, 0.4f, tmpString, paramFilePathBase),
                                    EffectManager.EffectLayer.MIDDLE
                                )
                                // Recording the path stops the per-frame re-parse from spawning
                                // the same image again.
                                imgPathList.add(tmpString)
                            }

                            tmpString = ""

                            //最後の画像の後は、テキストが画像にかぶらないよう下にずらす
                            if (enemyDrawCount == enemyCount - 1) charY -= 0.11f * DisplayManager.height
                            enemyDrawCount++
                        }

                        imgPathFlag = !imgPathFlag
                    }

                    else -> throw Exception("Undefined Tag!!")
                }

                // Any tag name without a case above throws before this point, so text must contain
                // only NP, RED, CENTER and IMGPATH tags.
                tagAnalyzeFlag = false
                tag = ""
            }

            else -> {
                // The characters between '<' and '>' become the tag name; they are not drawn.
                tag += char
            }
        }
    }

    //Y座標からアルファ値を設定
    private fun calcAlpha(y: Float): Float {
        // Text between the two limits is fully opaque. Beyond them the alpha drops by 0.04 per
        // pixel, so 10 px past a limit gives 0.6, and 25 px or more gives 0.
        val highLimit = DisplayManager.height * 0.8f - 5.0f
        val lowLimit = DisplayManager.height * 0.2f + 5.0f + lineSpace * 0.45f
        var distance = 0.0f
        var alpha = 1.0f

        if (y > highLimit) distance = y - highLimit
        else if (y < lowLimit) distance = lowLimit - y

        alpha -= 0.04f * distance

        if (alpha < 0.0f) alpha = 0.0f

        return alpha
    }
}
