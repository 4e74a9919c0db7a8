/*
 * Shows an advice pop-up during the prepare phase. A character slides up from below the screen, a
 * speech bubble grows out beside it, and the chosen text appears once the bubble is fully open.
 * When phase.phaseChangeFlag turns true, the same steps play in reverse and the effect flags
 * itself for deletion. The message and character image are chosen once, during construction:
 * decideMessage reads the party and enemy state, or, on the final turn, a per-stage CSV file.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils

import java.io.FileNotFoundException

/**
 * カバンの解説用のエフェクト
 */
class EF_advise_kaban(val phase: PreparePhase) : NormalEffect() {
    private var counter = 0 //カウンター
    private var characterTexName: String //  画像名
    private val advise: Sprite // アドバイス画像
    private val font: BitmapFont
    private val layout: GlyphLayout // レイアウト（テキストを中央揃えにするのに使う）
    private var message: String // メインメッセージ
    private var messageSub: String // サブメッセージ
    private var img: Sprite // キャラクター画像

    // アクション
    private var baseY: Float


    init {
        characterTexName = ""
        baseY = 0f
        advise = Sprite(ResourceManager.getTexture("ADVISE"))
        font = FontManager.generateFont("TALK", 32, Color.BLACK)
        layout = GlyphLayout()
        message = ""
        messageSub = ""

        // The bubble starts at scale 0, which keeps it invisible until its growth step begins at
        // counter 30.
        advise.setScale(0f)
        advise.setPosition(
            DisplayManager.width * 0.525f,
            DisplayManager.height * 0.15f
        )

        // This must run before img is created because it sets characterTexName; without it the
        // texture key would stay empty.
        decideMessage()

        img = Sprite(ResourceManager.getTexture(characterTexName))
        img.setPosition(
            DisplayManager.width * 0.525f,
            baseY
        )
        // baseY becomes minus the image height, so on the first update the character sits just
        // below the bottom edge. During the slide, counter 0 puts it at that point and counter 29
        // (sin 87°) brings it to about y 0.
        baseY = -img.getHeight()
    }

    override fun dispose() {
        font.dispose()
    }

    override fun update() {
        if (phase.phaseChangeFlag) {
            // Closing before the opening finished starts where it undoes just the steps taken.
            if (counter < 45) counter = 90 - counter
            // For example, a close at counter 20 maps to 70, which gives sin(120°), the same
            // height as counter 20, and then slides down. A close after the bubble is fully open
            // (counter 45) first shrinks the bubble over counters 45 to 59.
            if (counter < 0 || 60 <= counter) {
                if (60 <= counter && counter < 90) {

                    // For counters 60 to 89, the angle (counter-30)·3 runs from 90° to 177°, which
                    // lowers the character from y 0 back to below the screen.
                    img.setY(baseY + img.getHeight() * MathUtils.sinDeg(((counter - 30) * 3).toFloat()))
                } else if (counter == 90) {
                    deleteFlag = true
                }
            } else {

                // At counter 45 the bubble jumps to scale 1, and each later step takes back one of
                // the +18/+12 moves from opening.
                advise.setScale(1f - (counter - 45) * 0.066f)
                advise.setX(advise.getX() - 18)
                advise.setY(advise.getY() - 12)
            }

            // After 90 the counter keeps rising, but no branch acts on it.
            counter++
        } else {
            if (counter < 30) {

                // Opening slide: y rises from baseY along a sine curve over 30 frames.
                img.setY(baseY + img.getHeight() * MathUtils.sinDeg((counter * 3).toFloat()))

                counter++
            } else if (counter < 45) {

                // Over counters 30 to 44 the bubble grows to about 0.92 and moves 270 px right and
                // 180 px up in total. The counter then stops at 45, which marks the fully open
                // state.
                advise.setScale((counter - 30) * 0.066f)

                advise.setX(advise.getX() + 18)
                advise.setY(advise.getY() + 12)

                counter++
            }
        }
    }

    override fun draw() {
        // Nothing is drawn while the parent hides the prepare-phase front layer.
        if (phase.parent.preparePhaseShowFrontFlag) {
            img.draw(DisplayManager.batch)

            advise.draw(DisplayManager.batch)
            // Text appears only at exactly 45, meaning fully open with no close started; the first
            // closing update moves the counter past 45.
            if (counter == 45) {
                // メインメッセージを表示する
                    layout.setText(font, message)
                    // The text is centred horizontally on the bubble's unscaled width.
                    var x =
                        advise.getX() + advise.getWidth() * 0.5f - layout.width * 0.5f
                    var y = advise.getY() + advise.getHeight() * 0.5f +
                            layout.height
                    // When a sub message exists, the main line is raised by 18 plus a quarter of
                    // its height, and the sub line is drawn 36 px below it.
                    if (messageSub!="") y += 18f + layout.height * 0.25f
                    font.draw(DisplayManager.batch, message, x, y)

                // サブメッセージがあったら、表示する
                if (messageSub!="") {
                    layout.setText(font, messageSub)
                    x = advise.getX() + advise.getWidth() * 0.5f - layout.width * 0.5f
                    font.draw(DisplayManager.batch, messageSub, x, y - 36)
                }
            }
        }
    }

    /**
     * メッセージを決める
     */
    private fun decideMessage() {
        // Before the final turn, the checks run in order and the first match returns: a friend in
        // a pinch, then a fallen friend, then a lone weakened enemy, and finally a random line
        // with no link to the battle. Only the pinch branch and the file branch set messageSub.
        if (phase.parent.nowTurn != phase.parent.maxTurnCount) {
//            ピンチの味方がいる
            for (elem in phase.parent.party.friendsArray) {
                // Slots with an empty characterName are skipped in both loops.
                if (elem.characterName != "") {
                    // A pinch means the friend is alive and at no more than 40% of HPBase; for
                    // HPBase 100, that is HP 1 to 40. The first such friend in array order is
                    // named.
                    if (elem.HP !=0 && elem.HP <= elem.HPBase * 0.4f) {
//                        ピンチメッセージを用意
                        setPinchMessage(elem.characterName)
                        characterTexName = "KABAN5"
                        return
                    }
                }
            }
//            既に倒れている味方がいる
            for (elem in phase.parent.party.friendsArray) {
                if (elem.characterName != "") {
                    if (elem.HP == 0) {
                        // The range is inclusive and every case returns, so the loop ends at the
                        // first fallen friend.
                        val number: Int = MathUtils.random(0, 3)
                        when (number) {
                            0 -> {
                                message = "ど、どうしよう……"
                                characterTexName = "KABAN6"
                                return
                            }
                            1 -> {
                                message = "気を引き締めなきゃ！"
                                characterTexName = "KABAN4"
                                return
                            }
                            2 -> {
                                message = "ま、負けちゃうかも……"
                                characterTexName = "KABAN6"
                                return
                            }
                            3 -> {
                                message = "あわわわ、どうしよう！"
                                characterTexName = "KABAN5"
                                return
                            }
                        }
                    }
                }
            }
//            敵がピンチになっている
            if (phase.parent.enemies.size == 1) {
                if (phase.parent.enemies.get(0).HP <= phase.parent.enemies.get(
                        0
                    ).HPBase * 0.3f
                ) {
//                    メッセージを表示
                    when (MathUtils.random(0, 2)) {
                        0 -> {
                            message = "あと、もう一息！"
                            characterTexName = "KABAN4"
                            return
                        }
                        1 -> {
                            message = "この調子でいきましょう！"
                            characterTexName = "KABAN7"
                            return
                        }
                        2 -> {
                            message = "最後まで油断禁物ですね"
                            characterTexName = "KABAN4"
                            return
                        }
                    }
                }
            }

//        メッセージをランダムで設定(戦局に関係ないもの)
            when (MathUtils.random(0, 3)) {
                0 -> {
                    message = "次はどうしようかなあ……"
                    characterTexName = "KABAN2"
                    return
                }
                1 -> {
                    message = "次にお願いする動きはっと……"
                    characterTexName = "KABAN"
                    return
                }
                2 -> {
                    message = "頑張っていきましょう！"
                    characterTexName = "KABAN"
                    return
                }
                3 -> {
                    message = "今のところは、大丈夫だね"
                    characterTexName = "KABAN"
                    return
                }
            }

        } else {
//            ステージごとのアドバイスをファイルから読み込む
            val game_main: GameMain = phase.parent.parent
            val file_path: String
            when (game_main.selectedGameMode) {
                GameMain.GameMode.STORY -> file_path =
                    "texts/advise/story/chapter" + (game_main.chapterNumber + 1) + ".csv"
                GameMain.GameMode.SCOUT -> file_path = "texts/advise/scout/" + game_main.rivalName + ".csv"
                else -> throw IllegalStateException("Unknown GameMode!!")
            }
            val file_handle: FileHandle = Gdx.files.internal(file_path)
            if (file_handle.exists()) {
                val content: String = file_handle.readString()
                // Only CRLF line breaks split the rows, so a file with bare LF breaks would be
                // read as a single row.
                val split_content = content.split("\r\n")
                var nowIndex = 0
                // The row read is stageNumber in STORY mode, or 0 to 3 by difficulty in SCOUT
                // mode. Each row holds the message, a sub message (NOTHING means none) and the
                // character texture key, and must have at least three fields. If no row index
                // matches, characterTexName stays empty.
                for ((count, elem) in split_content.withIndex()) {
                    when (game_main.selectedGameMode) {
                        GameMain.GameMode.STORY -> nowIndex = game_main.stageNumber
                        GameMain.GameMode.SCOUT -> when (game_main.difficulty) {
                            GameMain.Difficulty.EASY -> nowIndex = 0
                            GameMain.Difficulty.NORMAL -> nowIndex = 1
                            GameMain.Difficulty.HARD -> nowIndex = 2
                            GameMain.Difficulty.VERY_HARD -> nowIndex = 3
                        }
                        else -> throw IllegalStateException("Unknown GameMode!!")
                    }
                    if (count == nowIndex) {
                        val split_elem = elem.split(",")
                        message = split_elem.get(0)
                        if (split_elem.get(1) != "NOTHING") messageSub = split_elem.get(1)
                        characterTexName = split_elem.get(2)
                    }
                }
            } else throw FileNotFoundException("Advise File Not Found!!")
        }
    }

    /**
     * Two names get their own wording and return early; any other name gets the name followed by
     * さん！ and the default sub message.
     */
    private fun setPinchMessage(name: String) {
        when (name) {
            "アライグマ" -> {
                message = "アライさん！"
                messageSub = "大丈夫ですか！？"
                return
            }
            "サーバル" -> {
                message = "サーバルちゃん！"
                messageSub = "大丈夫！？"
                return
            }
        }
        message = name + "さん！"
        messageSub = "大丈夫ですか！？"
    }
}
