/*
 * Runs the boot loading screen, which takes the game from a blank start to the title screen.
 * show() first loads a small set of textures and blocks until they are ready. It then starts two
 * loading effects on the TOP effect layer and queues the sound effects, textures, fonts and music
 * without waiting for them. Each render() frame calls update(), which advances the shared
 * ResourceManager.assetManager and waits until it reports that every queued asset is loaded. When
 * that happens, update() clears the effects, starts the title music, picks the save backend and
 * reads settings from it, adds the title background effect and hands control to TitleFirstScreen.
 * All state lives in the ResourceManager, FontManager, EffectManager and SaveDataManager
 * singletons, so later screens can use the keys registered here.
 */
package com.torvovan.gamemain.Loading

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Loading.EF_loading_hachidori
import com.torvovan.gamemain.Effect.Loading.EF_loading_str
import com.torvovan.gamemain.Effect.Title.First.EF_title_back
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.Title.TitleFirstScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import java.io.FileNotFoundException

/**
 * resume() and resize() pass straight through to the parent. The other lifecycle hooks do nothing,
 * because the move to the title screen in update() does its own cleanup.
 */
class FirstLoadingScreen(parent: GameMain) : ScreenEx(parent) {

    /**
     * Order matters here. The two textures are queued, and finishLoading() blocks until everything
     * queued so far has loaded, so those textures are ready before the loading effects are
     * created. The four load calls that follow only queue work, which update() then finishes a
     * little at a time across later frames.
     */
    override fun show() {
        FontManager.registerFontGenerator("JELLEE", "Jellee-Roman.otf")
        ResourceManager.loadTexture("HACHIDORI", "img/character/hachidori.png")
        ResourceManager.loadTexture("DROP", "img/title/drop.png")
        ResourceManager.assetManager.finishLoading()

        EffectManager.createEffect(EF_loading_hachidori(), EffectManager.EffectLayer.TOP)
        EffectManager.createEffect(EF_loading_str(), EffectManager.EffectLayer.TOP)

        loadSE()
        loadTexture()
        loadFont()
        loadBGM()
    }

    override fun hide() {
    }

    override fun pause() {

    }

    override fun resume() {
        parent.resume()
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun dispose() {

    }

    /**
     * update() runs before the effects are updated and drawn. On the frame where loading
     * completes, deleteAllEffect() has already cleared the loading effects before this frame
     * draws. Only the TOP layer is drawn here, so the title background added to BOTTOM in update()
     * does not appear on this screen.
     */
    override fun render(delta: Float) {
        update()

        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    /**
     * assetManager.update() loads the next part of the queue and returns true only when nothing is
     * left. For example, with textures still pending it returns false, and the frame just shows
     * the loading effects. The steps below depend on order: the save backend must be chosen before
     * any loadData or flag loading, and effects must be cleared before the title background is
     * created.
     */
    private fun update() {
        if (ResourceManager.assetManager.update()) {
            EffectManager.deleteAllEffect()
            // The "TITLE" key was queued in loadBGM(). It is only ready here, once the asset
            // manager reports completion.
            ResourceManager.playBGM("TITLE")

            //設定に応じて保存先を切り替える
            if (Gdx.app.getPreferences("com.torvovan").getString("STORAGE_TO_SAVE") == "SD_CARD") {
                SaveDataManager.useExternalStorage()
            } else {
                SaveDataManager.usePreferenceStorage()
            }

            // This read comes from whichever backend was just selected; 50 is passed with each key
            // as the default.
            ResourceManager.seVolume = SaveDataManager.loadData("SE_VOLUME", 50)
            ResourceManager.bgmVolume = SaveDataManager.loadData("BGM_VOLUME", 50)

            SaveDataManager.loadStoryModeFlags()
            SaveDataManager.loadScoutModeFlags()

            // Despite its name, this call only flushes the save data that was just read.
            controlSaveDataForDebug()
            // "TITLE_BACK" is one of the texture keys queued in loadTexture(). Putting it on the
            // BOTTOM layer leaves it for TitleFirstScreen to draw.
            EffectManager.createEffect(EF_title_back("TITLE_BACK"), EffectManager.EffectLayer.BOTTOM)
            parent.setScreen(TitleFirstScreen(parent))
        }
    }

    /**
     * Flushes save data with no debug-only condition, so it runs on every boot.
     */
    private fun controlSaveDataForDebug() {
        SaveDataManager.flushData()

    }

    /**
     * Reads three dictionary CSV files and writes 0 under "<texture name>_d" for every non-empty
     * face column. Column 0 is ignored, column 1 is the base name, and columns from 2 onward mark
     * faces. For example, the line "x,SERVAL,a,,b" splits into five cells and saves SERVAL_d and
     * SERVAL3_d, skipping the empty column 3. If a file is missing, the exception stops the loop,
     * but values from files already processed have been saved.
     */
    private fun initDictionary() {
        val file_path_array = arrayOf("friends", "cell", "others")

        file_path_array.forEach {file_path ->
            val file_handle = Gdx.files.internal("texts/dictionary/$file_path.csv")
            if (!file_handle.exists()) {
                throw FileNotFoundException("Dictionary List File Not Found!!")
            }
            val s = file_handle.readString()
            // Lines are split only on "\r\n". A file with "\n" line endings would be read as a
            // single line, so every row would be merged into one.
            val split_content = s.split("\r\n")
            split_content.forEach {content_line ->
                if (content_line == "") {
                    // This return@forEach skips only the current blank line, not the rest of the
                    // file.
                    return@forEach
                }

                val split_elem = content_line.split(",")
                // The range is empty when a line has fewer than three cells, so a line with only a
                // base name saves nothing.
                for (i in 2..split_elem.size - 1) {
                    if (split_elem[i] == "") {
                        continue
                    }
                    val face_id = i - 1
                    // Column 2 maps to the bare base name, and column i above 2 adds the suffix
                    // i-1. This follows the same scheme as the numbered character texture keys
                    // queued in loadTexture(), such as SERVAL, SERVAL2 and SERVAL3.
                    val tex_name: String = "${split_elem[1]}${if (i != 2) face_id.toString() else ""}"
                    val savedata_name: String = "${tex_name}_d"
                    SaveDataManager.saveData(savedata_name, 0)
                }
            }
        }
    }


    /**
     * This only queues the sounds by key. They load through the asset manager as update() advances
     * it.
     */
    private fun loadSE() {
        ResourceManager.loadSE("SET", "se/set.wav")
        ResourceManager.loadSE("STAMP", "se/stamp.wav")
        ResourceManager.loadSE("PIRO", "se/piro.wav")
    }

    /**
     * "TITLE" must stay registered here, because update() plays it as soon as loading finishes.
     */
    private fun loadBGM() {
        ResourceManager.loadBGM("TITLE", "bgm/title.ogg")
        ResourceManager.loadBGM("STORY_MODE", "bgm/story_mode.ogg")
        ResourceManager.loadBGM("SCOUT_MODE", "bgm/scout_mode.ogg")
        ResourceManager.loadBGM("RESULT", "bgm/result.ogg")
    }

    /**
     * This only queues each texture under a string key that other screens look up by name.
     * Renaming a key means changing every place that looks it up, and update() relies on
     * "TITLE_BACK" being in this list. Since update() waits for the whole queue, every texture
     * added here makes the loading screen last longer.
     */
    private fun loadTexture() {
        ResourceManager.loadTexture("TITLE_LOGO", "img/title/title_logo.png")
        ResourceManager.loadTexture("TITLE_BACK", "img/title/back.png")
        ResourceManager.loadTexture("TITLE_BACK_MODE", "img/title/back_mode.png")
        ResourceManager.loadTexture("TITLE_BACK_STORY", "img/title/back_story.png")
        ResourceManager.loadTexture("TITLE_BACK_SCOUT", "img/title/back_scout.png")

        ResourceManager.loadTexture("TITLE_BUTTON", "img/title/title_button.png")
        ResourceManager.loadTexture("CONFIG", "img/title/config.png")
        ResourceManager.loadTexture("GUIDE", "img/title/guide.png")
        ResourceManager.loadTexture("CONFIG_BAR", "img/title/bar.png")
        ResourceManager.loadTexture("TRI_ICON", "img/title/tri_icon.png")

        ResourceManager.loadTexture("SAVE_DATA_BUTTON", "img/title/save_data_button.png")
        ResourceManager.loadTexture("WHITE", "img/effect/white.png")
        ResourceManager.loadTexture("CROSS", "img/effect/cross.png")
        ResourceManager.loadTexture("RETURN", "img/title/return.png")

        ResourceManager.loadTexture("STORY_BUTTON", "img/title/story_button.png")
        ResourceManager.loadTexture("SCOUT_BUTTON", "img/title/scout_button.png")
        ResourceManager.loadTexture("HUNT_BUTTON", "img/title/hunt_button.png")
        ResourceManager.loadTexture("DICTIONARY_BUTTON", "img/title/dictionary_button.png")

        ResourceManager.loadTexture("CHAPTER_BUTTON", "img/title/chapter_button.png")
        ResourceManager.loadTexture("STAGE_BUTTON", "img/title/stage_button.png")
        ResourceManager.loadTexture("TITLE_WINDOW", "img/title/title_window.png")
        ResourceManager.loadTexture("NEXT", "img/title/next.png")

        ResourceManager.loadTexture("KABAN_FUKIDASHI", "img/title/kaban_fukidashi.png")

        ResourceManager.loadTexture("PSBACK_NO", "img/title/psback_no.png")
        ResourceManager.loadTexture("PSBACK_WATER", "img/title/psback_water.png")
        ResourceManager.loadTexture("PSBACK_WIND", "img/title/psback_wind.png")
        ResourceManager.loadTexture("PSBACK_EARTH", "img/title/psback_earth.png")
        ResourceManager.loadTexture("PSBACK_DARK", "img/title/psback_dark.png")
        ResourceManager.loadTexture("PSBACK_HOLY", "img/title/psback_holy.png")

        ResourceManager.loadTexture("DEPARTURE", "img/title/departure.png")
        ResourceManager.loadTexture("BREAD_LIST", "img/title/bread_list.png")

        ResourceManager.loadTexture("SCROLL_BAR", "img/title/scroll_bar.png")
        ResourceManager.loadTexture("SCROLL_BAR_W", "img/title/scroll_bar_w.png")
        ResourceManager.loadTexture("SCROLL_PINCH", "img/title/scroll_pinch.png")
        ResourceManager.loadTexture("FRIENDS_MARK", "img/effect/friends_mark.png")
        ResourceManager.loadTexture("CLEAR_MARK", "img/title/clear.png")
        ResourceManager.loadTexture("NEW_MARK", "img/title/new.png")
        ResourceManager.loadTexture("SANDSTAR_CONFIRM", "img/title/sandstar_confirm.png")
        ResourceManager.loadTexture("LEVEL_UP_BUTTON", "img/title/level_up.png")
        ResourceManager.loadTexture("SKILL_LIST_BUTTON", "img/title/skill_list.png")
        ResourceManager.loadTexture("ARROW", "img/title/arrow.png")
        ResourceManager.loadTexture("EXECUTE_LV_UP", "img/title/execute_lv_up.png")
        ResourceManager.loadTexture("SKILL_LIST_FRAME", "img/title/skill_list_frame.png")
        ResourceManager.loadTexture("LEVEL_UP_TABLE", "img/title/level_up_table.png")
        ResourceManager.loadTexture("LEVEL_ICON", "img/battle/system/level.png")
        ResourceManager.loadTexture("HP_ICON", "img/battle/system/hp.png")
        ResourceManager.loadTexture("ATK_ICON", "img/battle/system/atk.png")
        ResourceManager.loadTexture("DEF_ICON", "img/battle/system/def.png")
        ResourceManager.loadTexture("COMMAND_COUNT_ICON", "img/battle/system/command_count.png")
        ResourceManager.loadTexture("EARTH_ICON", "img/battle/system/earth.png")
        ResourceManager.loadTexture("WATER_ICON", "img/battle/system/water.png")
        ResourceManager.loadTexture("WIND_ICON", "img/battle/system/wind.png")
        ResourceManager.loadTexture("HOLY_ICON", "img/battle/system/holy.png")
        ResourceManager.loadTexture("DARK_ICON", "img/battle/system/dark.png")
        ResourceManager.loadTexture("EMPTY_ICON", "img/battle/system/empty.png")
        ResourceManager.loadTexture("ILLNESS_ICON", "img/battle/system/illness.png")
        ResourceManager.loadTexture("MISFIRE_ICON", "img/battle/system/misfire.png")
        ResourceManager.loadTexture("OBLIVION_ICON", "img/battle/system/oblivion.png")
        ResourceManager.loadTexture("DONTACTION_ICON", "img/battle/system/dontaction.png")
        ResourceManager.loadTexture("CONFUSE_ICON", "img/battle/system/confuse.png")
        ResourceManager.loadTexture("CURSE_ICON", "img/battle/system/curse.png")
        ResourceManager.loadTexture("SLOW_ICON", "img/battle/system/slow.png")
        ResourceManager.loadTexture("DONTTHINK_ICON", "img/battle/system/dontthink.png")

        ResourceManager.loadTexture("STATUS_TABLE", "img/title/status_table.png")
        ResourceManager.loadTexture("GUIDE_BUTTON_TITLE", "img/title/guide_button_title.png")
        ResourceManager.loadTexture("GUIDE_BUTTON_BATTLE", "img/title/guide_button_battle.png")

        ResourceManager.loadTexture("GROUP_BUTTON", "img/title/group_button.png")
        ResourceManager.loadTexture("RIVAL_BUTTON", "img/title/friends_button.png")

        ResourceManager.loadTexture("SCOUT_EASY", "img/title/scout_easy.png")
        ResourceManager.loadTexture("SCOUT_NORMAL", "img/title/scout_normal.png")
        ResourceManager.loadTexture("SCOUT_HARD", "img/title/scout_hard.png")
        ResourceManager.loadTexture("SCOUT_VERY_HARD", "img/title/scout_veryhard.png")

        ResourceManager.loadTexture("COMMAND_FRAME", "img/battle/system/command_frame.png")
        ResourceManager.loadTexture("CHANGE_BACK_BUTTON", "img/battle/system/change_back.png")
        ResourceManager.loadTexture("ATTRIBUTE_GUIDE", "img/battle/system/attribute_guide.png")

        ResourceManager.loadTexture("DICTIONARY_FRAME", "img/title/dictionary_frame.png")
        ResourceManager.loadTexture("DICTIONARY_FRAME_Q", "img/title/dictionary_frame_q.png")

        ResourceManager.loadTexture("DICTIONARY_BUTTON_FRIENDS", "img/title/dictionary_friends.png")
        ResourceManager.loadTexture("DICTIONARY_BUTTON_CELL", "img/title/dictionary_cell.png")
        ResourceManager.loadTexture("DICTIONARY_BUTTON_OTHERS", "img/title/dictionary_others.png")
        ResourceManager.loadTexture("PAGE_GET_BUTTON", "img/title/page_get.png")

        ResourceManager.loadTexture("BOSS", "img/character/boss.png")

        ResourceManager.loadTexture("ARAISAN", "img/character/araisan.png")
        ResourceManager.loadTexture("ARAISAN2", "img/character/araisan2.png")
        ResourceManager.loadTexture("ARAISAN3", "img/character/araisan3.png")
        ResourceManager.loadTexture("ARAISAN4", "img/character/araisan4.png")
        ResourceManager.loadTexture("ARAISAN5", "img/character/araisan5.png")
        ResourceManager.loadTexture("ARAISAN6", "img/character/araisan6.png")

        ResourceManager.loadTexture("FENNEK", "img/character/fennek.png")
        ResourceManager.loadTexture("FENNEK2", "img/character/fennek2.png")
        ResourceManager.loadTexture("FENNEK3", "img/character/fennek3.png")
        ResourceManager.loadTexture("FENNEK4", "img/character/fennek4.png")
        ResourceManager.loadTexture("FENNEK5", "img/character/fennek5.png")
        ResourceManager.loadTexture("FENNEK6", "img/character/fennek6.png")

        ResourceManager.loadTexture("SERVAL", "img/character/serval.png")
        ResourceManager.loadTexture("SERVAL2", "img/character/serval2.png")
        ResourceManager.loadTexture("SERVAL3", "img/character/serval3.png")
        ResourceManager.loadTexture("SERVAL4", "img/character/serval4.png")
        ResourceManager.loadTexture("SERVAL5", "img/character/serval5.png")
        ResourceManager.loadTexture("SERVAL6", "img/character/serval6.png")
        ResourceManager.loadTexture("SERVAL7", "img/character/serval7.png")

        ResourceManager.loadTexture("KABAN", "img/character/kaban.png")
        ResourceManager.loadTexture("KABAN2", "img/character/kaban2.png")
        ResourceManager.loadTexture("KABAN3", "img/character/kaban3.png")
        ResourceManager.loadTexture("KABAN4", "img/character/kaban4.png")
        ResourceManager.loadTexture("KABAN5", "img/character/kaban5.png")
        ResourceManager.loadTexture("KABAN6", "img/character/kaban6.png")
        ResourceManager.loadTexture("KABAN7", "img/character/kaban7.png")

        ResourceManager.loadTexture("MIRAI", "img/character/mirai.png")
        ResourceManager.loadTexture("GINFOX", "img/character/ginfox.png")
        ResourceManager.loadTexture("GINFOX2", "img/character/ginfox2.png")
        ResourceManager.loadTexture("MIMI", "img/character/mimi.png")
        ResourceManager.loadTexture("KONOHA", "img/character/konoha.png")
        ResourceManager.loadTexture("KOARA", "img/character/koara.png")
        ResourceManager.loadTexture("KOTSUME", "img/character/kotsume.png")
        ResourceManager.loadTexture("KOARIKUI", "img/character/koarikui.png")
        ResourceManager.loadTexture("LYCAON", "img/character/lycaon.png")
        ResourceManager.loadTexture("LYCAON2", "img/character/lycaon2.png")
        ResourceManager.loadTexture("LYCAON3", "img/character/lycaon3.png")

        ResourceManager.loadTexture("MINIBLUE", "img/character/cell/miniblue.png")
        ResourceManager.loadTexture("MINIRED", "img/character/cell/minired.png")
        ResourceManager.loadTexture("MINIGREEN", "img/character/cell/minigreen.png")
        ResourceManager.loadTexture("IKAFUWA", "img/character/cell/ikafuwa.png")
        ResourceManager.loadTexture("MIDORI", "img/character/cell/midori.png")
    }

    /**
     * Registers the NORMAL and TALK generators from font files, then registers named font variants
     * from a generator key. Each variant gets a key, a size and, in most cases, a colour, a float
     * value and sometimes a second colour. Most key names repeat the size passed with them, such
     * as NORMAL20R1 at 20 or TALK64 at 64, so check that the name and the arguments still match
     * when adding a variant. The JELLEE generator is registered separately in show(), before the
     * blocking load.
     */
    private fun loadFont() {
        FontManager.registerFontGenerator("NORMAL", "rounded-mplus-1c-bold.ttf")
        FontManager.registerFontGenerator("TALK", "GenEiLateMinT-M.ttf")

        // This variant is built from the "MAKINAS" generator key, while the calls that follow use
        // "NORMAL" and "TALK".
        FontManager.registerFontImpl("MAKINAS", "MAKINAS48W2", 48, Color.WHITE, 2f)

        FontManager.registerFontImpl("NORMAL", "NORMAL20R1", 20, Color.SALMON, 1f)
        FontManager.registerFontImpl("NORMAL", "NORMAL20C1", 20, Color.CYAN, 1f)
        FontManager.registerFontImpl("NORMAL", "NORMAL20W1", 20, Color.WHITE, 1f)

        FontManager.registerFontImpl("NORMAL", "NORMAL38B3W", 38, Color.BLACK, 3f, Color.WHITE)
        FontManager.registerFontImpl("NORMAL", "NORMAL38R3W", 38, Color.SALMON, 3f, Color.WHITE)
        FontManager.registerFontImpl("NORMAL", "NORMAL38C3W", 38, Color.CYAN, 3f, Color.WHITE)
        FontManager.registerFontImpl("NORMAL", "NORMAL32R", 32, Color.RED)

        FontManager.registerFontImpl("NORMAL", "NORMAL96WHITE4", 96, Color.WHITE, 4f)
        FontManager.registerFontImpl("NORMAL", "NORMAL96SALMON4", 96, Color.SALMON, 4f)
        FontManager.registerFontImpl("NORMAL", "NORMAL96SKY4", 96, Color.SKY, 4f)
        FontManager.registerFontImpl("NORMAL", "NORMAL96LIME4", 96, Color.LIME, 4f)
        FontManager.registerFontImpl("NORMAL", "NORMAL96LIGHT_GRAY4", 96, Color.LIGHT_GRAY, 4f)
        FontManager.registerFontImpl("NORMAL", "NORMAL96YELLOW4", 96, Color.YELLOW, 4f)

        // This passes only a size, with no colour or float argument, unlike the other TALK
        // variants.
        FontManager.registerFontImpl("TALK", "TALK64", 64)
        FontManager.registerFontImpl("TALK", "TALK32BLUE2", 32, Color.CYAN, 2f)
        FontManager.registerFontImpl("TALK", "TALK32B2W", 32, Color.BLACK, 2f, Color.WHITE)
        FontManager.registerFontImpl("TALK", "TALK38B", 38, Color.BLACK, 0f)
        FontManager.registerFontImpl("TALK", "TALK38R", 38, Color.RED, 0f)
        FontManager.registerFontImpl("TALK", "TALK38W", 38, Color.WHITE, 0f)

        FontManager.registerFontImpl("NORMAL", "NORMAL32R2", 32, Color.SALMON, 2f)
        FontManager.registerFontImpl("NORMAL", "NORMAL32C2", 32, Color.CYAN, 2f)
        FontManager.registerFontImpl("NORMAL", "NORMAL32Y2", 32, Color.YELLOW, 2f)
        FontManager.registerFontImpl("NORMAL", "NORMAL32W2", 32, Color.WHITE, 2f)

        // The 48-pixel variants use 2.5f even though their keys end in "2", so the key suffix does
        // not always match the float passed.
        FontManager.registerFontImpl("NORMAL", "NORMAL48W2", 48, Color.WHITE, 2.5f)
        FontManager.registerFontImpl("NORMAL", "NORMAL48Y2", 48, Color.YELLOW, 2.5f)
        FontManager.registerFontImpl("NORMAL", "NORMAL48G2", 48, Color.LIGHT_GRAY, 2.5f)
        FontManager.registerFontImpl("NORMAL", "NORMAL48B2", 48, Color.SKY, 2.5f)
        FontManager.registerFontImpl("NORMAL", "NORMAL64W3", 64, Color.WHITE, 3f)
    }

}
