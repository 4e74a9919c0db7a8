/*
 * Shows one character portrait in the party-setup row and turns touches on it into party choices.
 * The owning list supplies the scroll offset, and the setup screen above it supplies the exit
 * flags, the current party and the shared characterMoveFlag. Each frame the portrait fades in over
 * 15 frames, follows the list's scroll by the change since the last frame, and rechecks whether it
 * is already in the party. Holding it starts a drag effect and a short tap opens an info window.
 * Once the screen starts to exit, it fades out over 15 frames and then sets deleteFlag.
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.Common.EF_sw_skill_level
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.Sprite
import kotlin.math.abs

/**
 * x is the portrait's centre in screen coordinates and moves with scrolling, while y stays fixed.
 */
class EF_party_character(
    val parent: EF_party_character_list,
    name: String,
    var x: Float,
    val y: Float
) : NormalUIEffect() {
    //アニメーションの上昇量
    private var alpha = 0f
    //アウトロのカウンタ
    private var deleteCounter = 0
    //アニメーションの再生時間
    private var counter = 0
    //直前のスクロール量
    private var beforeScrollX: Float
    //移動量
    private var distance = 0f

    //テクスチャキー
    private val textureKey = name.uppercase()
    /**
     * The key is upper-cased here, but the party check and the forbidden lists compare it
     * lower-cased.
     */
    private val characterImg: Sprite = Sprite(ResourceManager.getTexture(textureKey))
    //×画像
    private lateinit var crossImg: Sprite

    //パーティーメンバに設定済か否か
    private var memberSelectedFlag = false
    //選択禁止キャラクターか否か
    private var memberForbiddenFlag = false
    //タッチカウンタ
    private var touchedCounter = 0

    private val font: BitmapFont = FontManager.getFontImpl("TALK32B2W")
    private val selectedMessage = "選択済"
    private val forbiddenMessage = "選択禁止"

    //キャラクター画像の拡大率
    private val scale = 0.5f

    /**
     * Taking scrollX now makes the first scroll() delta zero. The forbidden check runs only here,
     * so crossImg exists exactly when memberForbiddenFlag is true, and every use of crossImg is
     * guarded by that flag.
     */
    init {
        beforeScrollX = this.parent.scrollX
        this.characterImg.setScale(scale)
        characterImg.setPosition(x - 256f, y - 256f)
        checkForbiddenCharacter()
        if (memberForbiddenFlag) {
            crossImg = Sprite(ResourceManager.getTexture("CROSS"))
            // Centres the cross on the unscaled sprite bounds, which share their centre with the
            // scaled image.
            crossImg.setPosition(characterImg.x + characterImg.width * 0.5f - crossImg.width * 0.5f, characterImg.y + characterImg.height * 0.5f - crossImg.height * 0.5f)
        }
    }

    override fun update() {
        if (!parent.parent.nextFlag && !parent.parent.returnFlag) {
            //イントロ
            if (counter < 15) {
                // 15 steps of 0.066 bring alpha to 0.99.
                alpha += 0.066f
                counter++
            }
            scroll()
            checkPartyMember()
            // Only characters that are neither already chosen nor forbidden take touches.
            if (!memberSelectedFlag && !memberForbiddenFlag) createMovableCharacter()
        } else {
            //アウトロ
            if(deleteCounter < 15) {
                alpha -= 0.066f
                deleteCounter++
            } else {
                // Set on the 16th outro frame, after alpha has fallen back by 15 steps.
                deleteFlag = true
            }
        }
    }

    /**スクロール**/
    private fun scroll() {
        // Kept in a field so createMovableCharacter can ignore touches while the list is still
        // moving.
        distance = parent.scrollX - beforeScrollX
        characterImg.x = characterImg.x  + distance
        if(memberForbiddenFlag) crossImg.x = crossImg.x + distance
        beforeScrollX = parent.scrollX
        // x has to follow the scroll because calcAlpha and drawMessage position themselves from
        // it.
        x += distance
    }

    /**キャラクター選択**/
    private fun createMovableCharacter() {
        if(parent.parent.nextFlag || parent.parent.returnFlag || parent.parent.parent.configWindowAppearFlag || parent.parent.characterMoveFlag) return
        // A per-frame movement under 0.5% of the width counts as still; on a 1920-wide display
        // that is under 9.6 px.
        if(abs(distance) < DisplayManager.width * 0.005f) {
            if (Gdx.input.isTouched) {
                val centerX = characterImg.x + characterImg.width * 0.5f
                // Portraits whose centre is in the outer 10% on either side ignore touches.
                if(centerX < DisplayManager.width * 0.1f || centerX > DisplayManager.width * 0.9f) return
                val centerY = characterImg.y + characterImg.height * 0.5f
                // The hit box is the scaled image, which shrinks around the sprite's centre, so
                // half-size extents are measured from centreX and centreY.
                val left = centerX - characterImg.width * 0.5f * scale
                val right = centerX + characterImg.width * 0.5f * scale
                val bottom =  centerY - characterImg.height * 0.5f * scale
                val top = centerY + characterImg.height * 0.5f * scale
                if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                    //パーティーメンバの設定
                    if (touchedCounter == 30) {
                        ResourceManager.playSE("DECIDE")
                        EffectManager.createEffect(EF_party_movable(textureKey, characterImg.x, characterImg.y), EffectManager.EffectLayer.MIDDLE)
                        parent.parent.characterMoveFlag = true
                        parent.parent.selectedCharacterName = textureKey
                    }
                    touchedCounter++
                } else {
                    // Sliding off the portrait restarts the hold count.
                    touchedCounter = 0
                }
            } else {
                //ヘルプ画面呼び出し1~5の間のとき
                if(touchedCounter in 1..4 && textureKey != "EMPTY") {
                    ResourceManager.playSE("DECIDE")
                    parent.parent.parent.configWindowAppearFlag = true
                    // The third story-clear flag decides whether the info window also shows skill
                    // levels.
                    if (SaveDataManager.storyClearFlags[2] == '1') {
                        EffectManager.createEffect(EF_sw_skill_level(parent.parent, Friends(textureKey.lowercase(), -1)), EffectManager.EffectLayer.MIDDLE)
                    } else {
                        EffectManager.createEffect(EF_sw_character_only(parent.parent, Friends(textureKey.lowercase(), -1)), EffectManager.EffectLayer.MIDDLE)
                    }
                }
                touchedCounter = 0
            }
        } else {
            // Any touch history is dropped while scrolling, so a swipe never counts as a tap or a
            // hold.
            touchedCounter = 0
        }
    }

    /**既にパーティーメンバに設定済み？**/
    private fun checkPartyMember() {
        // Rechecked every frame, so a character taken out of the party becomes selectable again.
        for (elem in parent.parent.party.friendsArray) {
            if (elem.textureKey == textureKey) {
                memberSelectedFlag = true
                return
            }
        }
        memberSelectedFlag = false
    }

    /**選択禁止キャラクターか否か**/
    private fun checkForbiddenCharacter() {
        val gameMode = parent.parent.parent.selectedGameMode
        when (gameMode) {
            GameMain.GameMode.STORY -> {
                val chapterNumber = parent.parent.parent.chapterNumber
                val stageNumber = parent.parent.parent.stageNumber
                // The chapter and stage are zero-based. Chapter 0, stage 2 reads stage1_3.csv.
                val file = "texts/forbidden_character_list/story/stage" + (chapterNumber + 1) + "_" + (stageNumber + 1) + ".csv"
                val txt = Gdx.files.internal(file)
                // When no list exists for the stage, the flag stays false.
                if(!txt.exists()) return
                //チェック作業
                val fileContent = txt.readString()
                // Lines are split on \r\n and each whole line is compared with the lower-cased
                // key.
                val splitContent = fileContent.split("\r\n")
                for (elem in splitContent) {
                    if (elem == textureKey.lowercase()) {
                        memberForbiddenFlag = true
                        return
                    }
                }
                memberForbiddenFlag = false
            }

            // In scout mode the only forbidden character is the rival.
            GameMain.GameMode.SCOUT -> memberForbiddenFlag = textureKey.lowercase() == parent.parent.parent.rivalName

            else -> throw IllegalStateException("Unknown GameMode!!")
        }
    }

    /**描画**/
    override fun draw() {
        //キャラクターを暗くする
        memberForbiddenFlag.let {
            // Forbidden portraits keep full brightness under the cross, while already-chosen ones
            // are drawn at half alpha.
            if(it) characterImg.draw(DisplayManager.batch, alpha * calcAlpha())
            else characterImg.draw(DisplayManager.batch, (if(memberSelectedFlag) 0.5f else 1f) * alpha * calcAlpha())
        }
        //選択済か否か問わず×画像表示
        if(memberForbiddenFlag) crossImg.draw(DisplayManager.batch, alpha * calcAlpha())
        //メッセージ
        drawMessage()
    }

    /**メッセージ描画**/
    private fun drawMessage() {
        font.apply {
            // The font object is shared, so its alpha is set again on every message draw.
            color.a =  alpha * calcAlpha()
            val messageX = x - DisplayManager.width * 0.025f
            val messageY = y - DisplayManager.height * 0.15f
            if (memberForbiddenFlag) {
                parent.parent.shareLayout.setText(this, forbiddenMessage)
                draw(DisplayManager.batch, forbiddenMessage, messageX, messageY)
            }
            else if (memberSelectedFlag) {
                parent.parent.shareLayout.setText(this, selectedMessage)
                draw(DisplayManager.batch, selectedMessage, messageX, messageY)
            }
        }
    }

    /**両端ほど薄くする*/
    private fun calcAlpha(): Float {
        // Fading starts once border, 5% of the width left of the centre, leaves the 12%–78% band
        // and drops 0.04 per pixel. With width 1000 and x 835, border is 785, 5 px past 780, so
        // alpha is 0.8. Beyond 25 px it clamps to 0.
        val left = DisplayManager.width * 0.12f
        val right = DisplayManager.width * 0.78f
        var alpha = 1f
        var distance = 0f

        val border = x - DisplayManager.width * 0.05f
        if (border > right) {
            distance = border - right
        } else if (border < left) {
            distance = left - border
        }
        alpha -= 0.04f * distance
        if (alpha < 0) {
            alpha = 0f
        }
        return alpha
    }
}
