/*
 * Draws a character status window: the character sprite, a status table, and the name, level, HP,
 * attack, defence, skill count, attribute and eight resistance values laid over it. Construction
 * places everything once, starting with the subclass's setCharacterPosition for the sprite. Each
 * frame, drawContent draws the sprites, right-aligns numbers through calcSetStringX and calls
 * extendDraw last, so subclass extras land on top.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Title.Common.EF_title_window_base
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite

abstract class EF_status_window_base(parent: ScreenEx, val character: CharacterBase)
    : EF_title_window_base(parent, DisplayManager.width * 0.125f, DisplayManager.height * 0.15f, 1.0f, 1.0f) {

    //キャラクター画像
    protected val characterImg = Sprite(ResourceManager.getTexture(character.textureKey))
    //フォント
    private val font = FontManager.getFontImpl("NORMAL38B3W")
    private val fontRed = FontManager.getFontImpl("NORMAL38R3W")
    private val fontBlue = FontManager.getFontImpl("NORMAL38C3W")
    private val remarkFont = FontManager.getFontImpl("NORMAL32R")
    //文字列変換用
    private val layout = GlyphLayout()
    /**
     * layout is remeasured for each value drawn, while layout2 holds the closing hint, measured
     * once in init so drawContent can center it every frame.
     */
    private val layout2 = GlyphLayout()
    //ステータス描画テーブル
    private val statusTable = Sprite(ResourceManager.getTexture("STATUS_TABLE"))
    //属性文字列
    private val attributeStr:String
    //属性アイコン
    private val attributeIcon: Sprite

    private fun serCharacterPositionFacade() {
        setCharacterPosition()
    }

    init {
        // This runs the subclass override while the base is still being constructed, so overrides
        // may only use base state such as characterImg and img, because subclass properties are
        // not initialized yet. Subclass init blocks then read characterImg's position, so it must
        // already be set here.
        serCharacterPositionFacade()

        statusTable.setPosition(DisplayManager.width * 0.5f,
                DisplayManager.height * 0.15f + 80.0f)

        layout2.setText(remarkFont, "※任意の場所をタップするとウィンドウが閉じられます。")

        val attribute = character.attribute

        val icon_tex:String

        // The when covers all six attributes, so every branch must assign both the label and the
        // icon texture key for the vals to be definitely assigned.
        when(attribute) {
            CharacterBase.Attributes.WIND -> {
                attributeStr = "風"
                icon_tex = "WIND_ICON"
            }
            CharacterBase.Attributes.EARTH -> {
                attributeStr = "地"
                icon_tex = "EARTH_ICON"
            }
            CharacterBase.Attributes.WATER -> {
                attributeStr = "水"
                icon_tex = "WATER_ICON"
            }
            CharacterBase.Attributes.HOLY -> {
                attributeStr = "光"
                icon_tex = "HOLY_ICON"
            }
            CharacterBase.Attributes.DARK -> {
                attributeStr = "闇"
                icon_tex = "DARK_ICON"
            }
            CharacterBase.Attributes.NOTHING -> {
                attributeStr = "無"
                icon_tex = "EMPTY_ICON"
            }
        }

        attributeIcon = Sprite(ResourceManager.getTexture(icon_tex))
        attributeIcon.setScale(0.85f)
        // The icon is anchored from the table's top-right corner, 125 px left of its right edge
        // and 265 px below its top.
        attributeIcon.setPosition(
                statusTable.x + statusTable.width - 125.0f,
                statusTable.y + statusTable.height - 265.0f)
    }
    abstract fun setCharacterPosition()

    override fun destructor() {
        parent.parent.closeConfigCounter = 8
    }

    override fun drawContent() {
        //キャラクター画像
        characterImg.draw(DisplayManager.batch)
        //ステータステーブル
        statusTable.draw(DisplayManager.batch)
        // Numbers are right-aligned to two columns: left_x is 10 px left of the table's center,
        // and right_x is 10 px inside its right edge. Rows count down from base_y, the table's
        // top.
        val left_x = statusTable.x + statusTable.width * 0.5f - 10.0f
        val right_x = statusTable.x + statusTable.width - 10.0f
        val base_y = statusTable.y + statusTable.height

        //名前
        layout.setText(font, character.characterName)
        font.draw(DisplayManager.batch, character.characterName, left_x + 10.0f - layout.width * 0.5f, base_y - 18.0f)

        //レベル
        calcSetStringX(character.LV, left_x, base_y - 68.0f, font)
        //HP
        calcSetStringX(character.HP, right_x, base_y - 68.0f, font)
        //攻撃(ステータス変化がある場合は色を変える)
        val atk_change_rate = character.calcATKChangeRateResult()
        // A change rate below 1.0 (e.g. 0.8) picks fontRed, above 1.0 (e.g. 1.2) picks fontBlue,
        // and exactly 1.0 keeps the normal font. DEF below follows the same rule.
        val atk_font = when {
            atk_change_rate < 1.0f -> fontRed
            atk_change_rate > 1.0f -> fontBlue
            else -> font
        }
        calcSetStringX(character.ATK, left_x, base_y - 136.0f, atk_font)
        //防御(ステータス変化がある場合は色を変える)
        val def_change_rate = character.calcDEFChangeRateResult()
        val def_font = when {
            def_change_rate < 1.0f -> fontRed
            def_change_rate > 1.0f -> fontBlue
            else -> font
        }
        calcSetStringX(character.DEF, right_x, base_y - 136.0f, def_font)
        //スキル回数
        calcSetStringX(character.commandCount, left_x, base_y - 206.0f, font)
        //属性
        attributeIcon.draw(DisplayManager.batch)
        font.draw(DisplayManager.batch, attributeStr, right_x - 45.0f, base_y - 218.0f)
        //状態異常の耐性
        calcSetStringX(character.badStatusResistances[0], left_x, base_y - 340.0f - 6.0f, font)
        calcSetStringX(character.badStatusResistances[1], right_x, base_y - 340.0f - 6.0f, font)
        calcSetStringX(character.badStatusResistances[2], left_x, base_y - 408.0f - 8.0f, font)
        calcSetStringX(character.badStatusResistances[3], right_x, base_y - 408.0f - 8.0f, font)
        calcSetStringX(character.badStatusResistances[4], left_x, base_y - 476.0f - 9.0f, font)
        calcSetStringX(character.badStatusResistances[5], right_x, base_y - 476.0f - 9.0f, font)
        calcSetStringX(character.badStatusResistances[6], left_x, base_y - 544.0f - 10.0f, font)
        calcSetStringX(character.badStatusResistances[7], right_x, base_y - 544.0f - 10.0f, font)

        remarkFont.draw(DisplayManager.batch,
                "※任意の場所をタップするとウィンドウが閉じられます。",
                img.x + img.width * 0.5f - layout2.width * 0.5f,
                img.y + img.height * 0.075f)

        extendDraw()
    }

    open fun extendDraw() {}

    /**
     * The number's right edge is placed at base_x: for value 250 measuring 54 px, drawing starts
     * at base_x - 54. The y is lowered by half the measured height. This overwrites layout, which
     * drawContent reads only before each call.
     */
    private fun calcSetStringX(value:Int, base_x:Float, base_y: Float, font_arg: BitmapFont) {
        val str = value.toString()
        layout.setText(font_arg, str)
        font_arg.draw(DisplayManager.batch, str, base_x - layout.width, base_y - layout.height * 0.5f)
    }
}
