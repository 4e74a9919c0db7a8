/*
 * Draws a panel listing each enemy's portrait, name and remaining set count. The panel fades in
 * during the prepare phase and fades out once the parent raises its phase-change flag. The
 * constructor builds one sprite and one vertical offset per enemy in enemy order, so index i in
 * spriteArray, fixYArray and enemyArray always refers to the same enemy. update() advances alpha
 * each frame, and draw() reads it.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

class EnemyCommandChecker(val parent: PreparePhase) {
    /**
     * Recomputed during draw(): true only when every enemy is defeated or has no sets left. It is
     * read before the loop resets it, so the panel and title dimming lags one frame behind.
     */
    private var allConsumeFlag = false

    private val img = Sprite(ResourceManager.getTexture("COMMAND_PLACE"))
    private val font : BitmapFont = FontManager.generateFont("TALK", 32, Color.WHITE, 2.0f)
    private val layout = GlyphLayout()
    private var alpha = 0.0f

    private val enemyArray: Array<Enemy> = parent.parent.enemies

    private val spriteArray = Array<Sprite>()
    /**
     * Per-enemy vertical shift taken from the texture region top; draw() applies half of it.
     */
    private val fixYArray = Array<Float>()

    private var counter = 0 //増加カウンター
    private var phaseChangeCounter = 0 //減少カウンター

    init {
        img.setPosition(500.0f , DisplayManager.height * 0.45f + 30.0f)

        val targetNames = arrayOf(
            "ミニレッド",
            "ミニブルー",
            "ミニグリーン",
            "ミニブラック"
        )

        for ( elem in enemyArray ) {
            spriteArray.add(Sprite(ResourceManager.getTexture(elem.textureKey)))
            var fixY = elem.textureRegionTop
            // Enemies with these names get a smaller shift; for example, a top of 200 becomes 150
            // and is drawn 75 higher.
            if ( targetNames.any { it == elem.characterName } ) {
                fixY *= 0.75f
            }
            fixYArray.add(fixY)
            // Defeated enemies have their count zeroed here, so they show 0 remaining sets and
            // count as consumed in draw().
            if ( elem.HP == 0 ) {
                elem.commandCountOfTurn = 0
            }
        }
    }

    fun dispose() {
        font.dispose()
    }

    fun update() {
        if ( this.parent.phaseChangeFlag ) {
            // Each counter allows 15 steps of 0.066, which is 0.99 in total; the fade-in then
            // snaps alpha to exactly 1.0.
            if ( phaseChangeCounter < 15 ) {
                alpha -= 0.066f
                phaseChangeCounter++
            }
        } else {
           if ( counter < 15 ) {
               alpha += 0.066f
               counter++
           } else {
               alpha = 1.0f
           }
        }
    }

    fun draw() {
        // update() keeps changing alpha even while nothing is drawn.
        if ( !parent.parent.preparePhaseShowFrontFlag ) return
        DisplayManager.drawUI {
            val alphaRate = if ( allConsumeFlag ) 0.5f else 1.0f
            img.draw(DisplayManager.batch, alpha * alphaRate)
            font.color.a = alpha * alphaRate
            layout.setText(font , "相手の残りセット数一覧")
            font.draw(
                DisplayManager.batch,
                "相手の残りセット数一覧" ,
                img.x + img.width * 0.5f - layout.width * 0.5f,
                img.y + img.height - 70.0f
            )
            allConsumeFlag = true
            for ( (i , elem) in enemyArray.withIndex() ) {
                // A defeated enemy, or one with no sets left, is drawn at half the fading alpha;
                // any other enemy clears the all-consumed flag.
                val alphaTmp = if ( elem.commandCountOfTurn == 0 || elem.HP == 0 ) {
                    alpha * 0.5f
                } else {
                    allConsumeFlag = false
                    alpha
                }

                font.color.a = alphaTmp
                spriteArray[i].also {
                    it.setScale(0.25f)
                    val targetX = img.x - 150.0f
                    // Rows sit 130 px apart; for example, row i = 2 is placed 735 px below the
                    // panel top.
                    val targetY = img.y + img.height - 475.0f - i * 130.0f
                    it.setPosition(targetX , targetY + fixYArray[i] * 0.5f)
                    it.draw(DisplayManager.batch , alphaTmp)
                }
                layout.setText(font , elem.characterName)
                font.draw(
                    DisplayManager.batch ,
                    elem.characterName ,
                    img.x + 295.5f - layout.width * 0.5f,
                    img.y + img.height - 145.0f - i * 130.0f
                )
                font.draw(
                    DisplayManager.batch ,
                    "残りセット数 : ${elem.commandCountOfTurn}" ,
                    img.x + 171.0f ,
                    img.y + img.height - 205.0f - i * 130.0f
                )
            }
        }
    }


}
