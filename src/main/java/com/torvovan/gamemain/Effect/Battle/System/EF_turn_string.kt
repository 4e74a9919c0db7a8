/*
 * Draws the remaining turn count at the upper right, reading parent.nowTurn on every draw so it
 * keeps no state of its own, and colours the text by how much of maxTurnCount is left.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen

class EF_turn_string(val parent : BattleScreen) : NormalUIEffect(){

    private val fontWhite = FontManager.getFontImpl("MAKINAS64W4")
    private val fontYellow = FontManager.getFontImpl("MAKINAS64Y4")
    private val fontRed = FontManager.getFontImpl("MAKINAS64R4")

    override fun update(){

    }

    override fun draw(){
        val nowTurn = parent.nowTurn
        val message = "残りターン数 : $nowTurn"
        val x = DisplayManager.width * 0.575f + 35f
        val y = DisplayManager.height * 0.95f + 35f

        // With maxTurnCount 20, 0 to 5 is red, above 5 up to 10 is yellow and above 10 is white; 5
        // hits the red check first, and a negative count falls through to white.
        if(nowTurn.toFloat() in 0f..parent.maxTurnCount * 0.25f)
            fontRed.draw(DisplayManager.batch,message,x,y)
        else if(nowTurn.toFloat() in (parent.maxTurnCount * 0.25f)..(parent.maxTurnCount * 0.5f))
            fontYellow.draw(DisplayManager.batch,message,x,y)
        else
            fontWhite.draw(DisplayManager.batch,message,x,y)
    }
}
