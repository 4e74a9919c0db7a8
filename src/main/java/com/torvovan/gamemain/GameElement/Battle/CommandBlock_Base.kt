/*
 * Draws one battle command block: a background sprite with the skill name, the KP cost for Friends
 * characters, the character portrait and labels for active bad statuses. Subclasses must assign
 * commandImg and characterImg in their init before draw, moveX or moveY runs, because both are
 * lateinit here. Each draw first recomputes a dimming rate from the character's bad-status piles.
 * It then renders everything inside one DisplayManager.draw block, measuring text with the parent
 * screen's shared GlyphLayout.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_skill_explain_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite

abstract class CommandBlock_Base(
    val parent: BattleScreen,
    val character: CharacterBase,
    var x: Float,
    val y: Float,
    var skillName: String,
    val consumeKP: Int,
    val skillExplain: String,
) {
    lateinit var characterImg: Sprite
    protected lateinit var characterTexture:Texture

    lateinit var commandImg: Sprite
    var setFlag = false

    private val labelFont = FontManager.getFontImpl("TALK32W2")
    private val labelFontRed = FontManager.getFontImpl("TALK32R2")
    private val consumeKPFont = FontManager.getFontImpl("TALK24W1")
    private val consumeKPFontRed = FontManager.getFontImpl("TALK24R1")
    private val badStatusFont = FontManager.getFontImpl("TALK32BLUE2")

    var alpha = 1.0f
    private var badStatusAlphaRate = 1.0f
    var commandPlaceID = -1

    /**
     * Names longer than 5 characters show their first 4 characters plus "…", so a 7-character name
     * becomes 5 glyphs.
     */
    private var showName = if(skillName.length > 5) skillName.substring(0..3) + "…" else skillName
    /**
     * A '$' overrides that rule: only the text before the first '$' is shown, untruncated, so
     * "Bolt$2" displays "Bolt".
     */
    init{
        // "$" 以降は表示しない
        if(skillName.count { it == '$' } > 0) showName = skillName.split("$")[0]
    }

    open fun update(){

    }

    fun draw(){
        // パラメーター準備
        badStatusAlphaRate = 1.0f
        // The rate starts at 1 on every call, so a status that has cleared stops dimming on the
        // next frame. The normal-attack and defend commands ignore OBLIVION, while DONTACTION and
        // CONFUSE dim any command to half.
        if(skillName != "通常攻撃" && skillName != "防御"){
            if(character.badStatusPiles[CharacterBase.badStatusMap.getValue("OBLIVION")] > 0) badStatusAlphaRate = 0.5f
        }
        if(character.badStatusPiles[CharacterBase.badStatusMap.getValue("DONTACTION")] > 0)  badStatusAlphaRate = 0.5f
        if(character.badStatusPiles[CharacterBase.badStatusMap.getValue("CONFUSE")] > 0)  badStatusAlphaRate = 0.5f

        DisplayManager.draw{
            // スキル名表記
            commandImg.draw(DisplayManager.batch, alpha * badStatusAlphaRate)
            // The left 82 pixels hold the portrait, so the name is centred in the remaining width:
            // x = commandImg.x + 82 + (width − 82) / 2 − textWidth / 2.
            val CHARACTER_WIDTH = 82f
            val REAL_WIDTH = commandImg.width - CHARACTER_WIDTH
            // The layout is shared with the parent screen, so setText must run before each
            // measurement; its width reflects only the last text set.
            val layout = parent.shareLayout
            layout.setText(labelFont, showName)

            // Red marks a skill the party cannot afford: only during PreparePhase, when KP is
            // below the cost and setFlag is still false.
            val color_red_condition = parent.phase is PreparePhase && parent.KP < consumeKP && !setFlag
            val font: BitmapFont = if(color_red_condition) labelFontRed else labelFont
            // Friends blocks place the name at 62.5% of the height, above the KP line drawn near
            // the bottom; other blocks centre it vertically.
            val height_rate = if(character is Friends) 0.625f else 0.5f
            font.color.a = alpha * badStatusAlphaRate
            font.draw( DisplayManager.batch,
                showName,
                commandImg.x + CHARACTER_WIDTH + REAL_WIDTH * 0.5f - layout.width * 0.5f,
                commandImg.y + commandImg.height * height_rate + layout.height * 0.5f
            )

            // 消費KP
            if(character is Friends){
                // The text is right-aligned so that it ends 170 pixels left of the block's right
                // edge, 30 pixels above its bottom.
                val consume_KP_str = "消費KP：$consumeKP"
                layout.setText(consumeKPFont, consume_KP_str)
                val consume_KPFont: BitmapFont = if(color_red_condition) consumeKPFontRed else consumeKPFont
                consume_KPFont.color.a = alpha * badStatusAlphaRate
                consume_KPFont.draw(DisplayManager.batch,
                    consume_KP_str,
                    commandImg.x + commandImg.width - 170f - layout.width,
                    commandImg.y + 30f + layout.height * 0.5f
                )
            }

            // キャラ絵
            characterImg.draw(DisplayManager.batch, alpha)

            // 状態異常表示
            if(skillName != "通常攻撃" && skillName != "防御") drawBadStatusString("OBLIVION", "忘却")
            // Status labels are drawn after the portrait so they overlay it, and they use alpha
            // alone, never the dimming rate.
            drawBadStatusString("DONTACTION", "束縛")
            drawBadStatusString("CONFUSE", "混乱")
        }

    }

    /*状態異常の描画*/
    private fun drawBadStatusString(bad_status_key: String, bad_status_name: String){
        // Draws the label centred on the block only when the status pile is positive; it draws to
        // DisplayManager.batch, so it relies on being called inside draw's DisplayManager.draw
        // block.
        val index = CharacterBase.badStatusMap.getValue(bad_status_key)
        val layout: GlyphLayout = parent.shareLayout
        if(character.badStatusPiles[index] > 0){
            layout.setText(badStatusFont, bad_status_name)
            badStatusFont.color.a = alpha
            badStatusFont.draw(DisplayManager.batch,
                bad_status_name,
                commandImg.x + commandImg.width * 0.5f - layout.width * 0.5f,
                commandImg.y + commandImg.height * 0.5f + layout.height * 0.5f)
        }
    }

    /**
     * Shifts both sprites together; the x and y fields keep their construction values.
     */
    fun moveX(value: Float){
        commandImg.x += value
        characterImg.x += value
    }

    fun moveY(value: Float){
        commandImg.y += value
        characterImg.y += value
    }

    /**
     * The window's callback sets configWindowAppearFlag on the screen's parent back to false; the
     * flag is set true right after the effect is created.
     */
    fun createSkillWindow(){
        EffectManager.createEffect(EF_skill_explain_window(parent, skillName, consumeKP, skillExplain){parent.parent.configWindowAppearFlag = false}, EffectManager.EffectLayer.TOP)
        parent.parent.configWindowAppearFlag = true
    }


}
