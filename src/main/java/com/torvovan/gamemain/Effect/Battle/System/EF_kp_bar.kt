/*
 * Draws a vertical gauge for the battle screen's pressureGauge in the lower-right corner, with a
 * fill, a glow that snaps to thirds, and two divider lines at one and two thirds of the frame
 * height. The init block places every sprite once, relative to imgBack. Each frame, update reads
 * parent.pressureGauge to rescale the fill and glow and to advance a pulse counter. Draw then
 * layers back, fill, pulsing glow, frame and lines, and adds a balloon during the prepare phase.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_kp_bar(val parent: BattleScreen) : NormalUIEffect() {
    private val imgBack: Sprite = Sprite(ResourceManager.getTexture("KP_BAR_BACK"))
    private val imgFrame: Sprite = Sprite(ResourceManager.getTexture("KP_BAR_FRAME"))
    private val imgFront: Sprite = Sprite(ResourceManager.getTexture("KP_BAR_FRONT"))
    private val imgLight: Sprite = Sprite(ResourceManager.getTexture("KP_BAR_LIGHT"))
    private val imgLineTop: Sprite = Sprite(ResourceManager.getTexture("KP_LINE"))
    private val imgLineBottom: Sprite = Sprite(ResourceManager.getTexture("KP_LINE"))
    private val balloon: Sprite = Sprite(ResourceManager.getTexture("PRESSURE_BALLOON"))
    private var counter = 0

    init{
        imgBack.setPosition(DisplayManager.width - imgBack.width - 3f, 5f)
        imgFrame.setPosition(imgBack.x - 5f, imgBack.y - 5f)
        imgFront.setPosition(imgBack.x, imgBack.y)
        imgLight.setPosition(imgBack.x, imgBack.y)
        imgLineBottom.setPosition(imgBack.x + 5f, imgFrame.y + imgFrame.height*0.3333f - imgLineBottom.height)
        imgLineTop.setPosition(imgBack.x + 5f, imgFrame.y + imgFrame.height*0.6666f - imgLineTop.height)
        balloon.setPosition(imgBack.x - balloon.width - 20f,imgBack.y + imgBack.height*0.5f - balloon.height*0.5f)
    }
    override fun update() {
        // A gauge of 99 fills the bar, so 33 gives a rate of about 0.333 and 66 gives about 0.667.
        val rate = parent.pressureGauge/99f
        imgFront.setScale(1f,rate)
        // The sprite scales about its centre, so this y offset keeps the scaled fill anchored near
        // the bottom of the back image instead of shrinking toward the middle.
        imgFront.y = imgBack.y - 5f - imgBack.height*0.5f + imgFront.height*0.5f*rate
        // The glow moves in whole thirds: a gauge of 50 gives 0.333, and any value outside 0..98,
        // including 99, gives 1.
        val f = when(parent.pressureGauge) {
            in 0..32 -> 0f
            in 33..65 -> 0.333f
            in 66..98 -> 0.666f
            else -> 1f
        }
        imgLight.setScale(1f,f)
        imgLight.y = imgBack.y - 5f - imgBack.height*0.5f + imgFront.height*0.5f*f
        // The pulse counter only advances once the gauge reaches 33, so below that the glow alpha
        // stays frozen.
        if(parent.pressureGauge >= 33) {
            counter ++
            if(counter >= Int.MAX_VALUE) counter = 0
        }
    }
    override fun draw() {
        imgBack.draw(DisplayManager.batch)
        imgFront.draw(DisplayManager.batch)
        // The alpha is sinDeg(counter*3)*0.5+0.5, which swings between 0 and 1 over a 120-frame
        // cycle.
        imgLight.draw(DisplayManager.batch, MathUtils.sinDeg(counter*3f)*0.5f + 0.5f)
        imgFrame.draw(DisplayManager.batch)
        imgLineBottom.draw(DisplayManager.batch)
        imgLineTop.draw(DisplayManager.batch)
        // The balloon shows only in the prepare phase, while the front overlay is up and the gauge
        // is at 33 or more.
        if(parent.phase is PreparePhase && parent.preparePhaseShowFrontFlag && parent.pressureGauge >= 33) {
            balloon.draw(DisplayManager.batch)
        }
    }
}
