/*
 * Draws the story text for the chosen chapter and stage inside a title window. The init block
 * loads the whole text file once. Every drawContent call then walks it character by character from
 * index 0, handing plain characters to parseStory and characters between '<' and '>' to parseTag.
 * The two parsers share the cursor, the pen position and the mode flags, so parseStory can advance
 * index itself and parseTag can draw text that parseStory buffered. The pen is reset after each
 * pass, so each frame redraws the same layout.
 */
package com.torvovan.gamemain.Effect.Title.ShowStory

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_window_base
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.GlyphLayout

class EF_story_window(parent: ScreenEx, x: Float, y: Float, scaleX: Float, scaleY: Float) : EF_title_window_base(parent, x, y, scaleX, scaleY) {
    /**
     * Shared read cursor into contents; parseStory may advance it an extra step, and drawContent
     * resets it to 0 after each pass.
     */
    private var index = 0
    private var noSpaceFlag = false
    private var redColorFlag = false
    private var tagAnalyzeFlag = false
    private var contents = ""
    private val layout = GlyphLayout()

    private val charBlack = FontManager.getFontImpl("TALK38B")
    private val charRed = FontManager.getFontImpl("TALK38R")

    /**
     * Pen position: x starts at 19% of the screen width and y at 80% of its height, and
     * drawContent restores both after each pass.
     */
    private var charX = DisplayManager.width * 0.19f
    private var charY = DisplayManager.height * 0.8f
    /**
     * Fixed advance per character in spaced mode, and the drop in y for each line break.
     */
    private val charSpace = 40f
    private val lineSpace = 46f

    private var tag = ""
    /**
     * Characters collected while <NP> is open, drawn as one string when the closing <NP> is
     * reached.
     */
    private var noSpaceString = ""

    init {
        // Chapter and stage numbers are zero-based, so chapter 0, stage 2 loads stage1_3.csv.
        val filePath = "texts/title_story_info/stage" + (parent.parent.chapterNumber + 1).toString() + "_" + (parent.parent.stageNumber + 1) + ".csv"
        val fileHandle = Gdx.files.internal(filePath)
        if(!fileHandle.exists()) {
            throw Exception("File Not Found!")
        }
        else {
            contents = fileHandle.readString()
        }
    }

    override fun destructor() {
    }

    override fun contentTouched() {
    }

    override fun drawContent() {
        // The whole text is parsed and drawn again on every call; after a '<', the loop's
        // increment moves index to the first character of the tag.
        while(index < contents.length) {
            if(tagAnalyzeFlag) {
                parseTag()
            }
            else {
                parseStory()
            }
            index++
        }
        // The color and NP flags are not reset here, so each <RED> and <NP> must be closed by a
        // matching tag for the next pass to start in black, spaced mode.
        index = 0
        charX = DisplayManager.width * 0.19f
        charY = DisplayManager.height * 0.8f
    }

    private fun parseStory() {
        val character = contents[index]
        when(character) {
            // Line break: the following '\n' is skipped as well
            '\r' ->{
                charX = DisplayManager.width * 0.19f
                charY -= lineSpace
                index++
            }
            '<' -> tagAnalyzeFlag = true
            else -> {
                // Inside <NP>, characters are only buffered: nothing is drawn and charX does not
                // move.
                if(noSpaceFlag) {
                    noSpaceString += character
                }
                else {
                    if (redColorFlag) {
                        charRed.draw(
                            DisplayManager.batch,
                            character.toString(),
                            charX,
                            charY
                        )
                    } else {
                        charBlack.draw(
                            DisplayManager.batch,
                            character.toString(),
                            charX,
                            charY
                        )
                    }
                    // Every glyph advances by the same 40 units, whatever its actual width.
                    charX += charSpace
                }
            }
        }
    }

    // Tags: <NP> toggles drawing without fixed character spacing, <RED> toggles red text
    private fun parseTag() {
        when(val character = contents[index]) {
            '>' -> {
                // The tag name is exactly the characters between '<' and '>', with no trimming or
                // case folding, so '<red>' or '< RED>' reach the exception.
                when(tag) {
                    "NP" -> {
                        if(noSpaceFlag) {
                            if(redColorFlag) {
                                // The color in force at the closing <NP> decides the color of the
                                // whole buffered string.
                                layout.setText(charRed, noSpaceString)
                                charRed.draw(
                                    DisplayManager.batch,
                                    noSpaceString,
                                    charX,
                                    charY
                                )
                            }
                            else {
                                layout.setText(charBlack, noSpaceString)
                                charBlack.draw(
                                    DisplayManager.batch,
                                    noSpaceString,
                                    charX,
                                    charY
                                )
                            }
                            // Advances by the measured width, so NP text keeps the font's own
                            // spacing; a buffered string measuring 90 units moves charX by 90
                            // rather than by 40 per character.
                            charX += layout.width
                            noSpaceString = ""
                        }
                        // An opening <NP> finds noSpaceFlag false, so it only switches buffering
                        // on.
                        noSpaceFlag = !noSpaceFlag
                    }
                    "RED" -> {
                        redColorFlag = !redColorFlag
                    }
                    else -> {
                        throw Exception("Undefined Tag!!")
                    }
                }
                tagAnalyzeFlag = false
                tag = ""
            }
            else -> {
                tag += character
            }
        }
    }
}
