/*
 * Shows a speech bubble that opens over 15 frames, then renders one line of a text file per tap
 * and closes when the next line is <END>. The file is read at construction and split on CRLF
 * breaks into contentArray, and explainIndex selects the current line. Each frame, drawContent
 * re-parses that whole line character by character: parseText draws or buffers ordinary
 * characters, parseTag handles the <RED>, <NL>, <NP> and <IMGPATH> toggles, and the pen position
 * is then reset. Text is drawn and touches are handled only while the bubble is fully open and not
 * closing.
 */
package com.torvovan.gamemain.Effect.Common.guide

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

class EF_guide_fukidashi(parent: EF_guide_lacky, x: Float, y: Float, filePath: String)
    : NormalUIEffect()
{
    //**** 変数宣言 ****//
    val parent: EF_guide_lacky
    var x: Float
    var y: Float
    private val img: Sprite
    private var counter: Int
    private var deleteCounter: Int
    private var deletePrepareFlag: Boolean
    var explainIndex: Int
    private var contents: String
    private var contentArray: List<String>
    private val layout: GlyphLayout
    private val charBlack: BitmapFont
    private val charRed: BitmapFont
    private var charX: Float
    private var charY: Float
    private val charSpace: Float
    private val lineSpace: Float
    /**
     * These are parallel caches keyed by texture name: entry i of each list holds the key, its
     * sprite and that sprite's height.
     */
    private val imgPathList: Array<String>
    private val spriteList: Array<Sprite>
    private val heightList: Array<Float>
    private var index: Int
    private var tag: String
    private var tagAnalyzeFlag: Boolean
    private var noSpaceFlag: Boolean
    private var redColorFlag: Boolean
    private var imgPathFlag: Boolean
    private var tmpString: String

    //**** 関数宣言 ****//
    init
    {
        //**** 変数の初期化 ****//
        this.parent = parent
        this.x = x
        this.y = y
        img = Sprite(
            ResourceManager.getTexture(
                "KABAN_FUKIDASHI"
            )
        )
        counter = 0
        deleteCounter = 0
        deletePrepareFlag = false
        contents = ""
        explainIndex = 0
        contentArray = contents.split("")
        layout = GlyphLayout()
        charBlack = FontManager.generateFont(
            "TALK", 38, Color.BLACK,
            0.0f
        )
        charRed = FontManager.generateFont(
            "TALK", 38, Color.RED,
            0.0f
        )
        // This is the pen start for every line, 40% across and 80% up the screen; drawContent puts
        // the pen back here after each pass.
        charX = DisplayManager.width * 0.4f
        charY = DisplayManager.height * 0.8f
        // Plain characters advance a fixed 40 units each, regardless of glyph width, while lines
        // and images step down by 46.
        charSpace = 40f
        lineSpace = 46f
        index = 0
        tag = ""
        tagAnalyzeFlag = false
        noSpaceFlag = false
        redColorFlag = false
        imgPathFlag = false
        tmpString = ""
        imgPathList = Array()
        spriteList = Array()
        heightList = Array()

        //**** 「吹き出しの表示・非表示」の時に使う変数の初期化 ****//
        img.setScale(0.0f) //大きさは0にしておく
        img.setPosition(this.x, this.y)

        //**** 吹き出しの内容をロードする ****//
        val file_handle = Gdx.files.internal(filePath)
        // A missing file throws during construction, so the bubble is never created.
        if (!file_handle.exists())
        {
            throw Exception("File Not Found!")
        }
        contents = file_handle.readString()
        // Only CRLF breaks split the text; a file with bare LF line ends stays a single element.
        contentArray = contents.split("\r\n")
    }

    //**** 毎フレーム呼ばれる関数 ****//
    override fun update()
    {
        //**** 毎フレームの処理 ****//
        //吹き出しの文字列処理追加
        if (counter == 15 && deleteCounter == 0)
        {
            contentTouched()
        }

        if (deletePrepareFlag) //フキダシ削除アニメーション
        {
            if (deleteCounter < 15)
            {
                // Closing mirrors opening: the scale falls from 1 by 0.066 per frame while x moves
                // back 33, and after 15 frames deleteFlag is set.
                img.setScale(1 - deleteCounter * 0.066f)
                img.setX(img.getX() - 33f)
                deleteCounter++
            }
            else
            {
                deleteFlag = true
            }
        }
        else //フキダシ展開アニメーション
        {
            if (counter < 15) //画像の表示の調整
            {
                // The scale rises 0, 0.066, … 0.924 while the sprite shifts 33 right per frame,
                // 495 in all; once counter reaches 15, neither changes again until closing.
                img.setScale(counter * 0.066f)
                img.setX(img.getX() + 33f)
                counter++
            }
        }
    }

    override fun draw()
    {
        //吹き出しを表示する・展開が終了した後に吹き出しの内容を表示する
        img.draw(DisplayManager.batch)

        // On the tap that reaches <END>, update has already raised deleteCounter to 1 before this
        // draw, so the <END> line itself is never rendered.
        if (counter == 15 && deleteCounter == 0)
        {
            //表示したい場所の文字を表示する
            drawContent()
        }
    }

    //**** ここから特殊な関数 ****//
    override fun dispose()
    {
        // Only the two fonts created in init are released here.
        charBlack.dispose()
        charRed.dispose()
    }

    //**** フキダシがタッチされたときの処理を行う関数 ****//
    private fun contentTouched()
    {
        if (Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img))
        {
            ResourceManager.playSE("DECIDE")
            // The index advances before the check, so the line about to be shown is tested;
            // reaching <END> starts this bubble's close and tells the parent to close too.
            explainIndex++

            if (contentArray[explainIndex] == "<END>")
            {
                deletePrepareFlag = true
                parent.deletePrepareFlag = true
            }
        }
    }

    //**** フキダシのテキストを表示する関数 ****//
    private fun drawContent()
    {
        // The whole line is redrawn from its first character every frame. The toggle flags are not
        // reset here, so each tag must appear in pairs within a line for the next frame to start
        // from the same state.
        while (index < contentArray[explainIndex].length)
        {
            if (tagAnalyzeFlag) parseTag() else parseText()
            index++
        }
        index = 0
        charX = DisplayManager.width * 0.4f
        charY = DisplayManager.height * 0.8f
    }

    //**** テキストが入力された場合の処理を行う関数 ****/
    private fun parseText()
    {
        val tmp = contentArray[explainIndex].toCharArray()
        // A '<' starts tag mode and is not drawn. For "A<RED>B<RED>C", A is drawn black at the
        // start x, B red 40 units further on, and C black 80 units further on.
        when (tmp[index])
        {
            '<' -> tagAnalyzeFlag = true
            else ->
                if (noSpaceFlag || imgPathFlag)
                {
                    tmpString += tmp[index].toString()
                }
                else
                {
                    if (redColorFlag)
                    {
                        charRed.draw(DisplayManager.batch, tmp[index].toString(), charX, charY)
                    }
                    else
                    {
                        charBlack.draw(DisplayManager.batch, tmp[index].toString(), charX, charY)
                    }
                    charX += charSpace
                }
        }
    }

    //**** タグが入力された場合の処理を行う関数 ****//
    private fun parseTag()
    {
        val tmp = contentArray[explainIndex].toCharArray()
        // Characters after '<' build the tag name until '>' arrives; any name other than the four
        // handled ones throws.
        when (tmp[index])
        {
            '>' ->
            {
                when (tag)
                {
                    "RED"  -> redColorFlag = !redColorFlag
                    "NL" ->
                    {
                        charX = DisplayManager.width * 0.4f
                        charY -= lineSpace
                    }
                    "NP" ->
                    {
                        // The closing <NP> draws the buffered run as one string and advances x by
                        // its measured layout width, so that run keeps the font's own spacing.
                        if (noSpaceFlag)
                        {
                            if (redColorFlag)
                            {
                                layout.setText(charRed, tmpString)
                                charRed.draw(DisplayManager.batch, tmpString, charX, charY)
                            }
                            else
                            {
                                layout.setText(charBlack, tmpString)
                                charBlack.draw(DisplayManager.batch, tmpString, charX, charY)
                            }
                            charX += layout.width
                            tmpString = ""
                        }
                        noSpaceFlag = !noSpaceFlag
                    }
                    "IMGPATH" ->
                    {
                        if(imgPathFlag)
                        {
                            var findFlag:Boolean = false
                            var id:Int = 0
                            // This is a linear search for the key; when it is not found, id ends
                            // equal to the list size, which is exactly the index the new sprite
                            // receives.
                            for(elem in imgPathList)
                            {
                                if (elem == tmpString)
                                {
                                    findFlag = true
                                    break
                                }
                                id++
                            }

                            //見つからなかった場合新しく画像を生成し、中央に座標を変更、リストに追加
                            if (!findFlag)
                            {
                                // A new sprite is centred at 62.5% of the screen width; its height
                                // is set below on every use, under the current line.
                                val tmp_spr = Sprite(
                                    ResourceManager.getTexture(
                                        tmpString
                                    )
                                )
                                tmp_spr.setPosition(
                                    DisplayManager.width*0.625f - tmp_spr.width*0.5f,
                                    charY - tmp_spr.height - lineSpace
                                )

                                spriteList.add(tmp_spr)
                                imgPathList.add(tmpString)
                                heightList.add(tmp_spr.height)
                            }

                            //パスを一旦リセットする
                            tmpString = ""

                            //改行処理と描画処理を行う
                            charY -= lineSpace
                            // The image hangs one line below the text. With charY 800 and a
                            // 200-high sprite, it spans 554 to 754 and the next text line sits at
                            // 508.
                            spriteList[id].setY(charY - heightList[id])
                            spriteList[id].draw(DisplayManager.batch)
                            charY -= heightList[id] + lineSpace
                        }
                        imgPathFlag = !imgPathFlag
                    }
                    else -> throw Exception("Undefined Tag!!")
                }
                tagAnalyzeFlag = false
                tag = ""
            }
            else -> tag += tmp[index].toString() //>を指定するまで文字を追加する
        }
    }
}
