/*
 * Draws one party member's battle panel: a scaled portrait, an icon, and the ATK and DEF change
 * rates. Its position comes from friends.id, and update is empty, so dimming and all text are
 * worked out each frame in draw.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Execute.state.SelectEnemyState
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

class EF_frame_character(
        val parent: EF_member_frame,
        val friends:Friends,
        icon_tex:String
) : NormalUIEffect() {
    /**
     * Takes a 512×276 region from the member's texture, starting at x 0 and row textureRegionTop.
     */
    private val regionalTexture = TextureRegion(
            ResourceManager.getTexture(friends.textureKey),0,
            friends.textureRegionTop.toInt(),
            512,
            276
    )
    private val characterImg = Sprite(regionalTexture)
    private val iconImg = Sprite(ResourceManager.getTexture(icon_tex))
    private var alpha = 1F

    private val font:BitmapFont= FontManager.getFontImpl("NORMAL20W1")
    private val fontRed:BitmapFont= FontManager.getFontImpl("NORMAL20R1")
    private val fontBlue:BitmapFont= FontManager.getFontImpl("NORMAL20C1")


    init {
        characterImg.setScale(0.75F)
        val fix_bottom = 193F
        // Each id moves the portrait right by width·0.15 + 72. At a width of 1280 that is 264, so
        // id 0 sits at x -45 and id 1 at 219, with y 123 for every member.
        characterImg.setPosition(
                -45F + (DisplayManager.width * 0.15F + 72F) * friends.id,
                -70F + fix_bottom
        )
        // fix_bottom cancels out of the icon's y, so the icon sits 330 right of the portrait's
        // position and 37 above it.
        iconImg.setPosition(characterImg.x + 330F,characterImg.y + 230F - fix_bottom)
    }

    override fun update() {
    }

    override fun draw() {
        // Half alpha marks a member at 0 HP, or any member other than the acting one while an
        // enemy is being selected.
        alpha = if (friends.HP == 0) 0.5F else 1F
        val phase = parent.parent.phase
        if(phase is ExecutePhase) {
            val state = phase.state
            if (state is SelectEnemyState) {
                // The cast requires the saved action's executor to be a Friends whenever this
                // state is active.
                val executor = state.savedAction.executor as Friends
                if (executor.characterName != friends.characterName) {
                    alpha = 0.5F
                }
            }
        }
        characterImg.draw(DisplayManager.batch,alpha)
        iconImg.draw(DisplayManager.batch)
        drawStatusRates()
    }

    private fun drawStatusRates(){
        val baseX = characterImg.x + 365f
        val baseY = characterImg.y + 235f
        //ATK
        val atk_change_rate = friends.calcATKChangeRateResult()
        // A rate below 1 uses fontRed, above 1 fontBlue, and exactly 1 the plain font, and the
        // value line shares its label's font.
        val target_font = if(atk_change_rate < 1F) fontRed else if(atk_change_rate > 1F) fontBlue else font
        // Each string is measured just before it is drawn, so it can be centered on baseX;
        // shareLayout belongs to parent.parent and is overwritten by every measure.
        parent.parent.shareLayout.setText(target_font,"ATK")
        target_font.draw(
                DisplayManager.batch,"ATK",
                baseX - parent.parent.shareLayout.width * 0.5f,baseY
        )

        // toInt truncates, so a rate of 1.255 shows as 125%.
        parent.parent.shareLayout.setText(target_font,"${(atk_change_rate * 100).toInt()}%")
        target_font.draw(
                DisplayManager.batch,"${(atk_change_rate * 100).toInt()}%",
                baseX - parent.parent.shareLayout.width * 0.5f,baseY - 20f
        )
        //DEF
        val def_change_rate = friends.calcDEFChangeRateResult()
        val target_font2 = if(def_change_rate < 1F) fontRed else if(def_change_rate > 1F) fontBlue else font

        parent.parent.shareLayout.setText(target_font2,"DEF")
        target_font2.draw(
                DisplayManager.batch,"DEF",
                baseX - parent.parent.shareLayout.width * 0.5f,baseY - 60f
        )

        parent.parent.shareLayout.setText(target_font2,"${(def_change_rate * 100).toInt()}%")
        target_font2.draw(
                DisplayManager.batch,"${(def_change_rate * 100).toInt()}%",
                baseX - parent.parent.shareLayout.width * 0.5f,baseY - 80f
        )
    }
}
