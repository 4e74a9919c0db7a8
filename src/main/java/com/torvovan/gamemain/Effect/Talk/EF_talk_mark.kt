/*
 * Shows the bobbing TALK_FOOT mark at the lower right. It removes itself as soon as the talk index
 * differs from the one it saw at creation.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

class EF_talk_mark (val parent: TalkScreen) : NormalUIEffect() {
    private val img: Sprite
    private val flickerSpeed = 3f
    private val baseY: Float
    private var counter = 0
    private val nowIndex: Int

    init {
        img = Sprite(ResourceManager.getTexture("TALK_FOOT"))
        nowIndex = parent.talkIndex
        baseY = DisplayManager.height * 0.035f
        img.setPosition(DisplayManager.width * 0.82f, baseY)
    }

    override fun update() {
        if(nowIndex != parent.talkIndex) deleteFlag = true
        if(!parent.prepareMoveFlag){
            // The offset is 10 × sin(counter × 3°). counter runs from 0 to 30, so the angle goes
            // from 0° to 90°: the mark rises 10 pixels, then snaps back. Movement pauses while the
            // parent prepares to move.
            img.y = baseY + 10 * MathUtils.sinDeg(counter * flickerSpeed)
            if (counter < 30) {
                counter++
            } else {
                counter = 0
            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch)
    }
}
