/*
 * Shows the name of the activated skill on a banner near the top of the screen and removes it
 * after timeLimit frames, pausing the countdown while the execute phase is in a friend or enemy
 * selection state.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectEnemyState
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectFriendsState
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite

//上部に発動されたスキルの文字列を表示する
class EF_skill_window(val phase : ExecutePhase, val skillName : String, private val timeLimit : Int) : NormalUIEffect(){

    private val img = Sprite(ResourceManager.getTexture("SKILL_WINDOW"))
    private var counter = 0

    /**
     * The font and layout come from FontManager, and the layout is shared, so draw re-measures the
     * text right before using it and dispose releases nothing.
     */
    private val font = FontManager.getFontImpl("TALK64")
    private val layout = FontManager.shareLayout

    init{
        img.setPosition(DisplayManager.width * 0.5f - img.width * 0.5f,DisplayManager.height * 0.875f)
    }

    override fun update(){
        // While a target is being selected the counter is frozen, so the banner stays up through
        // the whole selection; deleteFlag is set on the first update after counter reaches
        // timeLimit.
        if(!((phase.state is SelectFriendsState) || (phase.state is SelectEnemyState))) {
            if (counter < timeLimit) {
                counter++
            } else {
                deleteFlag = true
            }
        }
    }

    override fun draw(){
        img.draw(DisplayManager.batch)

        layout.setText(font,skillName)
        font.color.a = 1f
        font.draw(DisplayManager.batch,skillName,DisplayManager.width * 0.5f - layout.width * 0.5f,img.y + img.height * 0.5f + layout.height * 0.5f)
    }

    override fun dispose(){

    }
}
