/*
 * Draws the speaker's name and one line of dialogue, revealing the line character by character.
 * Each draw walks the whole string. Characters before the reveal count are drawn opaque and the
 * rest transparent, while the inline tags NL, RED and NP start a new line, toggle red text or
 * toggle half spacing. The reveal count rises every second draw call until all characters are
 * shown, or jumps to the end if the parent's contentAllShownFlag is already true outside auto
 * mode. When the reveal ends, a continue mark is spawned (except in auto mode) and the flag is
 * set. The effect deletes itself once the talk index moves past its line.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.TalkScreen
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont

class EF_talk_content(val parent: TalkScreen, private val talkContent: String, private val talkerName: String, private val talkIndex: Int) : NormalUIEffect() {
    private val charWhite = FontManager.generateFont("TALK", 48, Color.WHITE, 0f)
    private val charRed = FontManager.generateFont("TALK", 48, Color.RED, 0f)

    //テキスト表示用
    private var textCounter = 0
    /**
     * counter counts draw calls, and textCounter rises on even values. A 10-character string needs
     * 21 calls, leaving textCounter at 11.
     */
    private var counter = 0
    /**
     * stringIndex is the visible position compared against textCounter, while index is the raw
     * string position including tag characters.
     */
    private var stringIndex = 0
    private var index = 0

    //折り返しを考慮してスペースを変化させられるように変数で持つ
    private var charX = DisplayManager.width * 0.14f
    private var charY = DisplayManager.height * 0.195f
    private val charSpace = 50f
    private val charSpaceHalf = 30f
    private val lineSpace = 65f

    private var noSpaceFlag = false
    private var redColorFlag = false
    private var tagAnalyzeFlag = false
    private var tag = ""

    override fun dispose(){
        charWhite.dispose()
        charRed.dispose()
    }

    override fun update() {
        if (parent.talkIndex != talkIndex + 1) deleteFlag = true
    }

    override fun draw() {
        while(index < talkContent.length){
            // Hidden characters are still laid out, so the positions of shown text do not shift as
            // the reveal advances.
            if(stringIndex >= textCounter){
                charWhite.color.a = 0f
                charRed.color.a = 0f
            }else{
                charWhite.color.a = 1f
                charRed.color.a = 1f
            }
            if(tagAnalyzeFlag) parseTag() else parseStory() //文章かタグか判別して該当する処理をする
            index++
            stringIndex++
        }
        // The layout state is reset after each pass so the next frame starts again from the first
        // character, and the name is drawn opaque.
        charWhite.color.a = 1f
        charRed.color.a = 1f
        index = 0
        stringIndex = 0
        charX = DisplayManager.width * 0.14f
        charY = DisplayManager.height * 0.195f

        charWhite.draw(DisplayManager.batch, talkerName, DisplayManager.width * 0.14f,DisplayManager.height * 0.285f)


        // The reveal pauses while the parent prepares to move and stops once counter reaches
        // length × 2 + 1.
        if(!parent.prepareMoveFlag && counter < (talkContent.length*2+1)) {
            if (!parent.autoFlag && parent.contentAllShownFlag) {
                while(counter < (talkContent.length*2+1)) {
                    if (counter%2 == 0) textCounter++
                    counter++
                }
                EffectManager.createEffect(EF_talk_mark(parent), EffectManager.EffectLayer.MIDDLE)
            } else {
                if (counter % 2 == 0) textCounter++
                counter++
                parent.contentAllShownFlag = false
                if (counter == (talkContent.length * 2 + 1)) {
                    if (!parent.autoFlag) EffectManager.createEffect(EF_talk_mark(parent), EffectManager.EffectLayer.MIDDLE)
                    parent.contentAllShownFlag = true
                }//マークだすのとフラッグ管理
            }
        }
    }

    //以下用途に合わせた関数
    private fun parseStory(){
        when(talkContent[index]){
            '<' -> tagAnalyzeFlag = true //<を検出したらtagAnalyzeFlag

            else -> {
                if (redColorFlag) {
                    charRed.draw(DisplayManager.batch, talkContent[index].toString(), charX, charY)
                } else {
                    charWhite.draw(DisplayManager.batch, talkContent[index].toString(), charX, charY)
                }
                charX += if(noSpaceFlag) charSpaceHalf else charSpace
            }
        }
    }

    private fun parseTag(){
        when(talkContent[index]){
            '>' -> {
                when(tag){
                    "NL" ->{
                        charX = DisplayManager.width * 0.14f //初期化
                        charY -= lineSpace //改行
                        // Each tag character also incremented stringIndex. For example, '<', 'N',
                        // 'L' and '>' add four, so the tag takes no reveal step.
                        stringIndex -= 4 //タグだったのでカウントを戻す <NL>なので4
                    }
                    "RED" -> {
                        redColorFlag = !redColorFlag //反転
                        // "<RED>" is five characters long, so five are subtracted.
                        stringIndex -= 5
                    }
                    "NP" -> {
                        // No count is subtracted here, so the four characters of "<NP>" do take
                        // reveal steps.
                        noSpaceFlag = if(noSpaceFlag) false else true
                    }

                    else -> throw Exception("Undefined Tag!!")
                }
                tagAnalyzeFlag = false
                tag = "" //同じところにまたタグが入ることもあるので初期化しておく
            }

            else ->{
                tag += talkContent[index]
            }
        }
    }
}
