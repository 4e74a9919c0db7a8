/*
 * Keeps the game's textures, sound effects and streamed BGM tracks under string keys and plays
 * them at volumes scaled from 0–100 settings. Textures and sounds go through the shared
 * AssetManager, while each BGM is a separate Music object stored with its path in bgmMap. playBGM
 * reads per-track loop data from a CSV file. For looping tracks it starts a thread that seeks the
 * stream back to the loop point. stopBGM interrupts that thread and reloads the track so the key
 * can be played again, and release disposes everything at shutdown.
 */
package com.torvovan.gamemain

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.utils.ObjectMap

//assets内のリソース管理
object ResourceManager {

    /**
     * Also handed to ShaderDrawManager's shader manager, so both objects load through this one
     * instance.
     */
    val assetManager = AssetManager()

    private val textureMap = ObjectMap<String, String>()//key,value -> キー,アセットパス
    private val seMap = ObjectMap<String, String>()
    /**
     * Each key maps to the track's path and Music, plus the loop observer thread once playBGM has
     * started one.
     */
    private val bgmMap = ObjectMap<String, bgmInformation>()//key,value -> キー,bgm情報

    private var BGMLoopFlag = false

    //音量調整
    var seVolume = 50 //SE音量 : 0 ~ 100
    /**
     * Setting this changes only tracks that are playing right now; idle tracks pick it up on their
     * next playBGM.
     */
    var bgmVolume = 50 //BGM音量 : 0 ~ 100
        set(value){
            field = value
            setVolumeAllBGM(value.toFloat())
        }

    //アセットマネージャを破棄
    fun release() {
        assetManager.dispose()
        // Tracks are held only in bgmMap, so their observers are stopped and the Music disposed here.
        for (bgm in bgmMap) {
            bgm.value.observer?.interrupt()
            bgm.value.music.dispose()
        }
    }

    /*テクスチャ*/
    fun loadTexture(key: String, path: String) {
        // load only queues the texture; getTexture works once the AssetManager has finished
        // loading it.
        assetManager.load(path, Texture::class.java)
        textureMap.put(key, path)
    }

    fun getTexture(key: String): Texture {
        return assetManager[textureMap.get(key)]

    }

    /*SE*/
    fun loadSE(key: String, path: String) {
        assetManager.load(path, Sound::class.java)
        seMap.put(key, path)
    }

    fun playSE(key: String,volume_rate : Float = 1f) {
        val se = assetManager.get<Sound>(seMap.get(key))
        // Starts at the global SE volume, then scales that playing instance by volume_rate; e.g.
        // seVolume 50 and volume_rate 0.5 give 0.01 * 50 * 0.5 = 0.25.
        val id = se.play(0.01f * seVolume)
        se.setVolume(id,0.01f * seVolume * volume_rate)
    }

    /*BGM*/
    //BGMはストリーミング再生を行う
    //ループ位置の管理は専用の検証スレッドで行う
    fun loadBGM(key: String, path: String) {

        //BGMを読み込む
        val music = Gdx.audio.newMusic(Gdx.files.internal(path))

        //メモリに登録
        val music_data = bgmInformation(path, music)
        // The Music is created directly rather than through the AssetManager, which is why release
        // disposes it separately.
        bgmMap.put(key, music_data)

    }

    fun playBGM(key: String) {

        // The key must have been registered with loadBGM first.
        val bgm = bgmMap[key].music

        //ループ設定
        bgm.isLooping = false

        //音量
        bgm.volume = 0.01f * bgmVolume

        //BGM情報ファイルを参照して必要な情報と取る
        val file_handle = Gdx.files.internal("texts/others/bgm_information.csv")
        if (!file_handle.exists()) throw Throwable("BGM File Not Found!!")
        val contents = file_handle.readString()
        // Rows are separated by CRLF and read as key, loop flag, loop position, finish position,
        // before_space, in seconds; rows with other keys are skipped, and if several rows match,
        // the last one wins.
        val content_array = contents.split("\r\n")
        var loop_flag = false
        var loop_position = 0.0f//秒単位
        var finish_position = 0.0f//秒単位
        var before_space = 0.0f//秒単位

        //key付きのコンテンツを探す
        for (content in content_array) {
            val cells = content.split(",")
            if (cells[0] == key) {
                loop_flag = cells[1] == "TRUE"
                loop_position = cells[2].toFloat()
                finish_position = cells[3].toFloat()
                before_space = cells[4].toFloat()
            }
        }

        // Example: a row KEY,TRUE,10,60,0.5 makes the observer jump to 10 s once the position
        // reaches 60 - 0.5 = 59.5 s; if the stream still ends, the completion listener seeks to 10
        // s and plays again.
        if (loop_flag) {
            //ループ監視スレッドを起動
            bgmMap[key].observer = Thread(BGMObserveRunner(bgm, key, loop_position, finish_position, before_space))

            //setOnCompletionListenerを用いた代替処理
            bgm.setOnCompletionListener {
                bgm.position = loop_position
                bgm.play()
            }

            BGMLoopFlag = true
        } else {
            BGMLoopFlag = false
        }

        //再生
        bgm.play()
        // The observer runs only while the track plays, so it starts after play.
        if (loop_flag) bgmMap[key].observer?.start()

    }

    fun stopBGM(key: String) {

        // A key with no track (nowPlayingBGM before any BGMPLAY is "") stops nothing.
        val bgm = bgmMap[key]?.music ?: return

        //再生中なら停止処理を行う
        if (bgm.isPlaying) {
            //ストップ
            bgm.stop()

            //オブザーバースレッドが稼働中なら中断
            if(bgmMap[key].observer?.isAlive == true) bgmMap[key].observer?.interrupt()

            //メモリから解放
            bgm.dispose()

            //リロード
            val path = bgmMap[key].path
            // The stopped Music is already disposed, so a fresh one is created from the same path;
            // the new entry's observer starts out null.
            bgmMap.remove(key)
            bgmMap.put(key, bgmInformation(path, Gdx.audio.newMusic(Gdx.files.internal(path))))

        }

    }

    /**
     * value uses the same 0–100 scale as bgmVolume but leaves bgmVolume unchanged.
     */
    fun setVolumeBGM(key: String, value: Float) {

        val bgm = bgmMap[key].music
        bgm.volume = 0.01f * value

    }

    //------------------------------------------------------------private---------------------------------------------

    private fun setVolumeAllBGM(value: Float) {
        for(bgm in bgmMap){
            val music = bgm.value.music
            if(music.isPlaying) music.volume = 0.01f * value
        }
    }

    //BGM情報の構造体
    data class bgmInformation(val path: String, val music: Music){
        /**
         * Only assigned by playBGM when the track loops; null for a track that plays once.
         */
        var observer: Thread? = null
    }

    //BGM検証クラス
    class BGMObserveRunner(private val bgm: Music, val key: String, private val loop_position: Float,
                           private val finish_position: Float, private val before_space: Float): Runnable{
        override fun run() {
            // Polls without sleeping until the track stops playing or stopBGM or release
            // interrupts the thread; the extra interrupt checks let it leave between the position
            // test and the seek.
            while(!(Thread.currentThread().isInterrupted)&&bgm.isPlaying){
                if(!(Thread.currentThread().isInterrupted)&&bgm.position >= finish_position - before_space) bgm.position = loop_position
                if(Thread.currentThread().isInterrupted) break
            }
        }
    }

}
