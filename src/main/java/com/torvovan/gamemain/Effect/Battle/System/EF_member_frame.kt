/*
 * Shows one party member's panel at (x, y) for friendsArray[id]. It draws the name, with a font
 * that shrinks for long names, plus the HP number, a colour-graded HP bar and bad-status icons
 * with pile counts. The init block builds everything once. Update spawns an EF_frame_character on
 * the second frame, refreshes the HP bar only when HP changes, and turns taps into a skill or
 * character window. For an EmptyFriends slot the texture key is never set, so only the frame is
 * drawn and taps are ignored. Each panel generates its own whiteFont and frees it in dispose.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.Common.EF_sw_skill
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.EmptyFriends
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.scenes.scene2d.ui.Image

class EF_member_frame(val parent: BattleScreen, val x: Float, val y: Float, val id: Int) : NormalEffect() {
    private val frame: Sprite = Sprite(ResourceManager.getTexture("MEMBER_FRAME"))
    private var name: String = ""
    private val whiteFontFixed = FontManager.getFontImpl("NORMAL32W2")
    /**
     * The font is assigned in both branches of init, so dispose can always reach it.
     */
    private lateinit var whiteFont: BitmapFont
    private val hpIcon  = Sprite(ResourceManager.getTexture("HP_ICON"))
    private val member: Friends = parent.party.friendsArray[id]
    private val pinch = Image(ResourceManager.getTexture("CONFIG_PINCH"))
    private var frameTextureKey = ""
    private var frameIconTex = ""
    private val hpBarBack = Sprite(ResourceManager.getTexture("HPBAR_BACK"))
    private val hpBar = Sprite(ResourceManager.getTexture("HPBAR"))
    private val hpBarFrame = Sprite(ResourceManager.getTexture("HPBAR_FRAME"))
    private var baseBarX = 0f
    private var charPoint = 0
    /**
     * Starting at the member's current HP means the bar keeps its full initial scale until HP
     * first changes.
     */
    private var beforeHP: Int = 0
    private var counter = 0
    private val badStatusIcons = ArrayList<Sprite>()
    private var showBadStatusIconFlag = false
    private val iconScale = 0.725f
    init {
        pinch.x = -9999f
        frame.setPosition(x,y)
        hpIcon.setScale(0.6f)
        hpIcon.setPosition(x + 35f,y + 65f)
        baseBarX = x + 57f
        hpBarBack.setPosition(baseBarX, y + 40f)
        hpBar.setPosition(baseBarX, y + 40f)
        hpBarFrame.setPosition(x + 6f,y + 37f)
        hpBar.setColor(0f,1f,0f,1f)
        if(member !is EmptyFriends) {
            name = member.characterName
            frameTextureKey = member.textureKey
            when(member.attribute) {
                CharacterBase.Attributes.EARTH -> frameIconTex = "EARTH_ICON"
                CharacterBase.Attributes.WATER -> frameIconTex = "WATER_ICON"
                CharacterBase.Attributes.WIND -> frameIconTex = "WIND_ICON"
                CharacterBase.Attributes.HOLY -> frameIconTex = "HOLY_ICON"
                CharacterBase.Attributes.DARK -> frameIconTex = "DARK_ICON"
                CharacterBase.Attributes.NOTHING -> frameIconTex = "EMPTY_ICON"
            }
            //名前が長いほどフォントを小さくする
            var sub = name.length - 9
            if(sub < 0) sub = 0
            charPoint = 32 - sub*5
            whiteFont = FontManager.generateFont("NORMAL", charPoint, Color.WHITE, 2f)
            beforeHP = member.HP
        } else whiteFont = FontManager.generateFont("NORMAL", 32, Color.WHITE, 2f)
        //状態異常アイコンの用意
        var i = 0
        for(elem in CharacterBase.badStatusMap) {
            val sprite = Sprite(ResourceManager.getTexture(elem.key + "_ICON"))
            sprite.setScale(iconScale)
            sprite.setPosition(frame.x - sprite.width*iconScale + 15f, frame.y + frame.height - sprite.height + 5f - sprite.height*iconScale*i)
            badStatusIcons.add(sprite)
            i++
        }
        //状態異常アイコンを表示するか
        if(parent.parent.selectedGameMode != GameMain.GameMode.STORY
                || parent.parent.chapterNumber != 0 || parent.parent.stageNumber != 0) showBadStatusIconFlag = true
    }
    override fun dispose() {
        whiteFont.dispose()
    }
    override fun update() {
        if(frameTextureKey != "") {
            // The character effect is created on the second update (counter 1), and the counter
            // then stops at 2, so it is created once.
            if(counter < 2) {
                if(counter == 1) {
                    EffectManager.createEffect(EF_frame_character(this, member, frameIconTex), EffectManager.EffectLayer.MIDDLE)
                }
                counter ++
            }
            //HPバー処理
            if(beforeHP != member.HP) {
                // For example, HP 30 of 120 gives a rate of 0.25. Scaling is about the centre, so
                // shifting x left by width*(1-rate)*0.5 keeps the bar's left edge at baseBarX.
                val rate = member.HP.toFloat()/member.HPBase
                hpBar.setScale(rate,1f)
                hpBar.x = baseBarX - hpBar.width*(1-rate)*0.5f
                beforeHP = member.HP
                //HPバーの色算出
                if(rate > 0.5f) hpBar.setColor(1f - (rate - 0.5f)*2f, 1f,0f,1f)
                else hpBar.setColor(1f,rate*2f,0f,1f)
            }
            // Taps are handled only while the prepare front overlay is hidden.
            if(!parent.preparePhaseShowFrontFlag) controlTouch()
        }
    }
    override fun draw() {
        pinch.draw(DisplayManager.batch, 1f)
        //フレーム描画
        frame.draw(DisplayManager.batch)
        //名前の描画
        parent.shareLayout.setText(whiteFont, name)
        // The name is centred horizontally on the frame using the shared layout's measured width.
        whiteFont.draw(DisplayManager.batch, name, x + frame.width*0.5f - parent.shareLayout.width*0.5f, y + 165f - 16f)
        if(frameTextureKey != "") {
            //HPアイコンとHP数値の描画
            hpIcon.draw(DisplayManager.batch)
            val hp = parent.party.friendsArray[id].HP.toString()
            parent.shareLayout.setText(whiteFontFixed, hp)
            // The HP text is right-aligned 50 px inside the frame's right edge.
            whiteFontFixed.draw(DisplayManager.batch, hp, x + frame.width - 50f - parent.shareLayout.width, y + 120f - parent.shareLayout.height*0.5f)
            //HPバー描画
            hpBarBack.draw(DisplayManager.batch)
            hpBar.draw(DisplayManager.batch)
            hpBarFrame.draw(DisplayManager.batch)
            //状態異常アイコンの描画
            if(showBadStatusIconFlag) {
                for((i,elem) in badStatusIcons.withIndex()) {
                    val pile = member.badStatusPiles[i]
                    // Inactive statuses are drawn at 0.375 alpha, and the pile count is printed
                    // only for stacks above 1.
                    if(pile > 0) elem.draw(DisplayManager.batch)
                    else elem.draw(DisplayManager.batch, 0.375f)
                    if(pile > 1) {
                        whiteFont.draw(DisplayManager.batch, pile.toString(),
                                elem.x + elem.width*0.5f, elem.y + elem.height)
                    }
                }
            }
        }
    }
    private fun controlTouch() {
        // Checking and then setting configWindowAppearFlag keeps a second tap from opening another
        // window while one is shown.
        if(!parent.parent.configWindowAppearFlag && Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(frame)) {
            ResourceManager.playSE("DECIDE")
            //コンフィグ前面表示フラグTRUE
            parent.parent.configWindowAppearFlag = true
            // The character at index 1 of the story clear flags decides between the skill window
            // and the character-only window.
            if(SaveDataManager.storyClearFlags[1] == '1') EffectManager.createEffect(EF_sw_skill(parent, parent.party.friendsArray[id]), EffectManager.EffectLayer.MIDDLE)
            else EffectManager.createEffect(EF_sw_character_only(parent, parent.party.friendsArray[id]), EffectManager.EffectLayer.MIDDLE)
        }
    }
}
