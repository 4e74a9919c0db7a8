/*
 * Loads a character image and slides it up from below the screen when the show-enemy screen opens.
 * The image is named by the first line of a CSV chosen per story stage or per scout rival and
 * difficulty. Once the screen moves forward or back, the image slides down again. Both slides
 * follow one sine curve over 30 frames, and deleteFlag is set only after the exit slide ends.
 */
package com.torvovan.gamemain.Effect.Title.ShowEnemy

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.ShowEnemyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

import java.io.FileNotFoundException

class EF_show_enemy_character(val parent: ShowEnemyScreen, var x: Float) : NormalUIEffect()
{
    private var counter = 0
    private lateinit var img: Sprite

    /**
     * Frames left in the exit slide; it counts down, so the curve plays backwards.
     */
    private var deleteCounter = 30
    private val scale = 1.5f

    init {
        loadCharacter()
        img.setScale(scale)
        // The image starts just below the bottom edge, because its scaled height is img.height *
        // scale.
        img.setPosition(x, -img.height * scale)
    }

    private fun loadCharacter()
    {
        val gameMain = parent.parent
        // Story paths use 1-based numbers; for example, chapter 0 and stage 2 give stage1_3.csv.
        val filepath = when(gameMain.selectedGameMode){
            GameMain.GameMode.STORY -> {
                "texts/title_enemy_info/story/stage${gameMain.chapterNumber + 1}" +
                        "_${gameMain.stageNumber + 1}.csv"
            }
            GameMain.GameMode.SCOUT ->{
                val diffStr = when(gameMain.difficulty){
                    GameMain.Difficulty.EASY -> "easy"
                    GameMain.Difficulty.NORMAL -> "normal"
                    GameMain.Difficulty.HARD -> "hard"
                    GameMain.Difficulty.VERY_HARD -> "very_hard"
                }

                "texts/title_enemy_info/scout/${gameMain.rivalName}/$diffStr.csv"
            }
            else -> throw IllegalStateException("Unknown Gamemode!!")
        }

        val fileHandle = Gdx.files.internal(filepath)
        if(!fileHandle.exists()) {
            throw FileNotFoundException("Enemy Information File Not Found!")
        }
        // Lines are split on CRLF only, and the first line is taken as the texture key.
        val lineBreakChar = "\r\n"

        val fileContent = fileHandle.readString()
        val splitContent = fileContent.split(lineBreakChar)

        img = Sprite(ResourceManager.getTexture(splitContent[0]))
    }

    override fun update() {
        if (parent.nextFlag || parent.returnFlag) {
            if (deleteCounter > 0) {
                // As deleteCounter falls from 30 to 1, the angle goes from 120° to 4°, so y sinks
                // back toward its offscreen start.
                img.y = -img.height * scale + img.height * scale * 1.3f * MathUtils.sinDeg(deleteCounter * 4.0f)
                deleteCounter--
            } else {
                deleteFlag = true
            }
            return
        }

        if (counter < 30) {
            // Counter 0 to 29 gives 0° to 116°. The 1.3 factor overshoots to 0.3 of the scaled
            // height at 90°, then the image settles near 0.17 when the slide stops.
            img.y = -img.height * scale + img.height * scale * 1.3f * MathUtils.sinDeg(counter * 4.0f)
            counter++
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }
}
