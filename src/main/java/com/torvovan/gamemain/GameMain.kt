/*
 * Runs the libGDX application: create loads shared textures, a sound, the font and the
 * released-character list, then waits for loading to finish. It starts the touch-light effect and
 * picks the first screen from a stored preference. Each render clears the buffers, draws the
 * active screen, then draws the touch-light layer over it. render also counts down the timer that
 * hides the config window. The public fields hold the player's current selections for other
 * screens to read and set.
 */
package com.torvovan.gamemain

import com.torvovan.gamemain.Effect.Common.EF_light_generator
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Loading.FirstLoadingScreen
import com.torvovan.gamemain.Loading.SelectStorageScreen
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20

import java.io.FileNotFoundException

/**
 * While nextStepFlag is false, render draws nothing, not even the buffer clear.
 */
class GameMain(
    var nextStepFlag : Boolean, //trueの間のみrender処理を行う
    var externalStoragePermitted : Boolean, //外部ストレージへの保存が許可されたかどうか
    var adShowable : AdShowable? //広告表示用インターフェース
) : Game(){


    //選択されたゲームモード
    var selectedGameMode = GameMode.TITLE
    //選択されたタイトル画面
    var selectedTitleScreenType = TitleScreenType.TITLE
    //選択されたグループ
    var groupName = ""
    //選択されたライバル
    var rivalName = ""
    //選択された章
    var chapterNumber = 0
    //選択された難易度
    var difficulty = Difficulty.EASY
    //選択されたステージ
    var stageNumber = 0
    //リリースされているキャラクターのリスト
    lateinit var releasedCharacterCSVContent : List<String>
    //再生中のBGM名
    var nowPlayingBGM = ""
    //configウィンドウが現在出現しているかどうか
    var configWindowAppearFlag = false
    //configウィンドウの残り表示時間
    var closeConfigCounter = 0

    //ゲームモードを示すEnum
    enum class GameMode{
        TITLE,
        STORY,
        SCOUT,
        HUNT,
        DICTIONARY
    }

    //タイトルScreenの種類を示すEnum
    enum class TitleScreenType{
        TITLE,
        MODE_SELECT,
        CHAPTER_SELECT,
        STAGE_SELECT,
        SHOW_STORY,
        SHOW_ENEMY,
        SET_PARTY,
        GROUP_SELECT,
        RIVAL_SELECT,
        DIFFICULTY_SELECT,
        DICTIONARY

    }

    //選択された難易度を示すEnum
    enum class Difficulty{
        EASY,
        NORMAL,
        HARD,
        VERY_HARD
    }


    override fun create() {
        ResourceManager.loadTexture("BLACK", "img/effect/black.png")

        ResourceManager.loadTexture("CONFIG_WINDOW", "img/title/window.png")
        ResourceManager.loadTexture("CLOSE_BUTTON", "img/title/close_button.png")
        ResourceManager.loadTexture("YES_BUTTON", "img/title/yes_button.png")
        ResourceManager.loadTexture("NO_BUTTON", "img/title/no_button.png")
        ResourceManager.loadTexture("CONFIG_PINCH", "img/title/pinch.png")

        //エフェクト(ライト)追加
        ResourceManager.loadTexture("EFFECT_LIGHT", "img/effect/light.png")

        ResourceManager.loadSE("DECIDE", "se/decide.wav")

        //フォントジェネレータ登録
        FontManager.registerFontGenerator("MAKINAS", "Makinas-Scrap-5.otf")
        // Builds a 64-pixel white font with a 2-pixel black border, stored as MAKINAS64W2; it
        // relies on the generator registered on the line above.
        FontManager.registerFontImpl("MAKINAS", "MAKINAS64W2", 64, border_width =  2f)

        // This has to run in create, since reading releasedCharacterCSVContent before it is
        // assigned throws UninitializedPropertyAccessException.
        prepareCSVContentsForTitle() //タイトル画面に表示するためのCSVを読み込む

        //各リソースの読み込み完了を待つ
        ResourceManager.assetManager.finishLoading()

        //タッチライトエフェクトの発生器を生成
        EffectManager.createEffect(EF_light_generator(), EffectManager.EffectLayer.TOUCH_LIGHT)

        //初回起動判定

        if(Gdx.app.getPreferences("com.torvovan").getString("FIRST_LAUNCH", "YET") ==  "YET"){
            // A missing FIRST_LAUNCH key reads as "YET", so on first launch the storage-selection
            // screen is shown instead of the loading screen.
            setScreen(SelectStorageScreen(this))
        }
        else { //2回目以降の起動時
            setScreen(FirstLoadingScreen(this))
        }



    }

    override fun resume() {

    }

    override fun render() {

        if(nextStepFlag){
            Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
            Gdx.gl.glClearStencil(0)
            // The stencil buffer is cleared along with colour so that no mask is left over from
            // the previous frame.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_STENCIL_BUFFER_BIT)

            // The screen always gets a delta of 0, not the real frame time.
            screen.render(0f)

            //タッチライトエフェクト関連処理
            EffectManager.updateEffectLight()
            // The touch-light layer is drawn after the screen, so it appears on top of it.
            EffectManager.draw(EffectManager.EffectLayer.TOUCH_LIGHT)

            //configウィンドウ消失のカウントを減らす
            if (closeConfigCounter > 0) {
                // Setting closeConfigCounter to 3 hides the config window on the third rendered
                // frame; a value of 0 leaves configWindowAppearFlag as it is.
                closeConfigCounter--
                //configウィンドウを消す
                if(closeConfigCounter == 0) configWindowAppearFlag = false
            }
        }

    }
    //外部で広告呼び出しを行う関数
    fun showAd(){
        // With no AdShowable supplied, this does nothing.
        adShowable?.showInterstitialAd()
    }


    override fun pause() {

    }

    override fun dispose() {
        // Shared managers are released when the application shuts down.
        DisplayManager.release()
        ResourceManager.release()
        ShaderDrawManager.release()

    }

    override fun resize(width: Int, height: Int) {
        // Each window resize is passed to DisplayManager's viewport.
        DisplayManager.updateViewport(width, height)
    }

    //指定パスからCSVを読み込む
    private fun readCSV(path : String) : String{
        val fileHandle = Gdx.files.internal(path)
        // A missing file stops create with FileNotFoundException rather than leaving an empty
        // list.
        if(!fileHandle.exists()) throw FileNotFoundException("$path Not Found!")
        // The caller splits the text on CRLF, so a file that uses only LF gives a single element,
        // and a trailing CRLF leaves an empty last entry.
        return fileHandle.readString()
    }

    //タイトル画面用のCSVの内容を準備する
    private fun prepareCSVContentsForTitle(){
        //リリース済のキャラの内容を読み込む
        releasedCharacterCSVContent = readCSV("texts/others/released_character_list.csv").split("\r\n")
    }
}
