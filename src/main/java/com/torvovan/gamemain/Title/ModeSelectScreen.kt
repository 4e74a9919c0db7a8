/*
 * Drives the mode-select title screen frame by frame: render calls update, then advances and draws
 * every effect layer from bottom to top. update runs a counter-based startup sequence: it creates
 * the buttons and decorations, checks the login, shows any pending announcement, then opens the
 * optional guides. Once nextFlag is set, update instead runs a 15-frame music crossfade and then
 * switches to the chosen screen. Modal windows hand control back through callbacks that flip this
 * screen's flags. Steps that wait return before the counter increments, so the same step re-runs
 * every frame until its flag changes.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_change_scene_fadein
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.Common.config.EF_config_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_icon
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_back_modes
import com.torvovan.gamemain.Effect.Title.Common.EF_sandstar_confirm_button
import com.torvovan.gamemain.Effect.Title.First.EF_title_character
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_login_window
import com.torvovan.gamemain.Effect.Title.ModeSelect.EF_mode_button
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.TimeManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import java.io.FileNotFoundException

/**
 * createChangeEffectFlag decides whether entering this screen clears the bottom and middle layers
 * and builds the shared decorations and fade-in; when false, only the mode buttons are created on
 * top of the existing effects.
 */
class ModeSelectScreen(parent: GameMain, private val createChangeEffectFlag: Boolean) : ButtonScreenEx(parent) {

    /**
     * True while the network-error window from the time check is up; checkLogin makes no new
     * request until the error callback clears it. The buttons read it through the lambdas passed
     * in createEffects.
     */
    private var errorWindowAppearFlag = false
    /**
     * Set by checkLogin on a matching archive entry or by the login window's callback; counter
     * step 2 waits on it.
     */
    private var loginFinishFlag = false
    /**
     * Starts true so step 4 passes at once when announce shows nothing; announce sets it false
     * only while its window is open.
     */
    private var announceFinishFlag = true

    /**
     * Startup step counter; it advances only when the current step does not return early.
     */
    private var counter = 0
    /**
     * Frames elapsed since nextFlag was seen; drives the crossfade and the screen switch at 15.
     */
    private var nextCounter = 0
    /**
     * guideFlag and guideFlag2 hold what saveGuideHistory returned for guide indices 0 and 4; when
     * true, step 30 opens the matching help guide.
     */
    private var guideFlag = false
    private var guideFlag2 = false

    /**
     * Logic runs before drawing, so effects created in update are updated and drawn in the same
     * frame.
     */
    override fun render(delta: Float) {
        update()
        EffectManager.update()

        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun resize(width: Int, height: Int) {
        parent.resize(width, height)
    }

    override fun show() {
    }

    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() {
        parent.resume()
    }

    override fun dispose() {
    }

    /**
     * Called once per frame from render; the two branches never run in the same frame, and
     * nextFlag takes priority over any unfinished startup step.
     */
    private fun update() {
        val bgm_names = arrayOf(
                "STORY_MODE",
                "SCOUT_MODE",
                "HUNT_MODE",
                "RESULT"
        )
        // Crossfade over 15 frames. With bgmVolume 0.75, subtract is 0.05: at nextCounter 14 the
        // title track is at 0.05 and the new track at 0.70; at 15 the new track is set to full.
        val subtract = ResourceManager.bgmVolume / 15f

        if (nextFlag) {
            // Maps the selection to a bgm_names index: chapter select uses the story track, group
            // select the scout track and dictionary the result track; any other type throws.
            val i = when (parent.selectedTitleScreenType) {
                GameMain.TitleScreenType.CHAPTER_SELECT -> 0
                GameMain.TitleScreenType.GROUP_SELECT -> 1
                GameMain.TitleScreenType.DICTIONARY -> 3
                else -> throw IllegalStateException("Illegal Title Screen Type!")
            }

            // The new track starts at volume 0 on the first frame; the branch below then sets it
            // to 0 again and keeps the title at full volume.
            if (nextCounter == 0) {
                ResourceManager.playBGM(bgm_names[i])
                ResourceManager.setVolumeBGM(bgm_names[i], 0f)
            }

            if (nextCounter <= 14) {
                ResourceManager.setVolumeBGM("TITLE", ResourceManager.bgmVolume - nextCounter * subtract)
                ResourceManager.setVolumeBGM(bgm_names[i], nextCounter * subtract)
            } else if (nextCounter == 15) {
                when (parent.selectedTitleScreenType) {
                    GameMain.TitleScreenType.CHAPTER_SELECT -> parent.screen = ChapterSelectScreen(parent)
                    GameMain.TitleScreenType.GROUP_SELECT -> parent.screen = GroupSelectScreen(parent)
                    GameMain.TitleScreenType.DICTIONARY -> parent.screen = DictionaryScreen(parent)
                    else -> throw IllegalStateException("Illegal Title Screen Type!")
                }
                ResourceManager.stopBGM("TITLE")
                ResourceManager.setVolumeBGM(bgm_names[i], ResourceManager.bgmVolume.toFloat())
            }

            nextCounter++
        } else {
            // Step 0 runs once: it clears configWindowAppearFlag, optionally clears old layers,
            // then builds this screen's effects.
            if (counter == 0) {
                parent.configWindowAppearFlag = false

                if (createChangeEffectFlag) {
                    EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.BOTTOM)
                    EffectManager.deleteEffectSelectingLayer(EffectManager.EffectLayer.MIDDLE)
                    EffectManager.deleteEffectSelectingLayerByCondition(EffectManager.EffectLayer.MIDDLE) { it is EF_title_character }
                }

                createEffects()
            } else if (counter == 1) {
                // Step 1 repeats every frame while checkLogin returns false, which happens while
                // the network-error window is open.
                if (!checkLogin()) {
                    return
                }
            } else if (counter == 2) {
                // Step 2 holds until the login is confirmed, either at once by checkLogin or when
                // the login window's callback fires.
                if (!loginFinishFlag) {
                    return
                }
            } else if (counter == 3) {
                // Step 3 checks for a new scout stage announcement; step 4 then waits while its
                // window is open.
                announce("texts/announce/scout_announce.csv",
                        "SCOUT_ANNOUNCE",
                        "スカウトモードに新しいステージが追加されました！",
                        825f,
                        200f)
            } else if (counter == 4) {
                if (!announceFinishFlag) {
                    return
                }
            } else if (counter == 30) {
                // Steps 5 through 29 do nothing and act as a delay before the guides. Both guides
                // can be created in the same frame if both flags are set, and each closing
                // callback clears configWindowAppearFlag.
                if (guideFlag) {
                    parent.configWindowAppearFlag = true
                    EffectManager.createEffect(EF_guide_lacky(this, DisplayManager.height * 0.15f, "texts/help/title/help1.csv") {
                        parent.configWindowAppearFlag = false
                    }, EffectManager.EffectLayer.TOP)
                }

                if (guideFlag2) {
                    parent.configWindowAppearFlag = true
                    EffectManager.createEffect(EF_guide_lacky(this, DisplayManager.height * 0.15f, "texts/help/title/help5.csv") {
                        parent.configWindowAppearFlag = false
                    }, EffectManager.EffectLayer.TOP)
                }
            }

            // Stops at Int.MAX_VALUE so the counter cannot overflow and rerun step 0.
            if (counter < Int.MAX_VALUE) {
                counter++
            }
        }
    }

    /**
     * Four mode buttons are stacked at 80%, 60%, 40% and 20% of the screen height with indices 0
     * to 3; the fourth argument is 1f when the mode's condition holds and 0.3f otherwise.
     */
    private fun createEffects() {
        EffectManager.createEffect(EF_mode_button(this,
                "STORY_BUTTON",
                DisplayManager.height * 0.8f,
                1f,
                { errorWindowAppearFlag },
                0),
                EffectManager.EffectLayer.MIDDLE)
        // Scout gets 1f only when story clear flag 3 is '1', hunt is fixed at 0.3f, and dictionary
        // needs story clear flag 0.
        EffectManager.createEffect(EF_mode_button(this,
                "SCOUT_BUTTON",
                DisplayManager.height * 0.6f,
                if (SaveDataManager.storyClearFlags[3] == '1') 1f else 0.3f,
                { errorWindowAppearFlag },
                1),
                EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_mode_button(this,
                "HUNT_BUTTON",
                DisplayManager.height * 0.4f,
                0.3f,
                { errorWindowAppearFlag },
                2),
                EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_mode_button(this,
                "DICTIONARY_BUTTON",
                DisplayManager.height * 0.2f,
                if (SaveDataManager.storyClearFlags[0] == '1') 1f else 0.3f,
                { errorWindowAppearFlag },
                3),
                EffectManager.EffectLayer.MIDDLE)

        if (createChangeEffectFlag) {
            EffectManager.createEffect(
                    EF_back_modes(parent, GameMain.GameMode.TITLE, "TITLE_BACK_MODE", true),
                    EffectManager.EffectLayer.BOTTOM)

            EffectManager.createEffect(
                    EF_config_icon(this, DisplayManager.width - 212f, 0f),
                    EffectManager.EffectLayer.MIDDLE)

            EffectManager.createEffect(
                    EF_guide_icon(this, 0f, 0f),
                    EffectManager.EffectLayer.MIDDLE)

            EffectManager.createEffect(
                    EF_sandstar_confirm_button(this, DisplayManager.width - 215f, 450f),
                    EffectManager.EffectLayer.MIDDLE)

            // MathUtils.random(0, 3) includes both ends, so each of the four names can be picked
            // for the centered 512x512 fade-in.
            val name_array = arrayOf("ARAISAN", "FENNEK", "SERVAL", "KABAN")
            val index = MathUtils.random(0, 3)
            EffectManager.createEffect(
                    EF_change_scene_fadein(
                            name_array[index],
                            DisplayManager.width * 0.5f,
                            DisplayManager.height * 0.5f,
                            512f,
                            512f,
                            Vector3(1f, 1f, 1f)),
                    EffectManager.EffectLayer.TOP)
        }

        // Guide 4 is recorded only once story clear flag 0 is '1'; otherwise guideFlag2 stays
        // false.
        guideFlag = SaveDataManager.saveGuideHistory(0, parent, true)
        if (SaveDataManager.storyClearFlags[0] == '1') {
            guideFlag2 = SaveDataManager.saveGuideHistory(4, parent, true)
        }
    }

    /**
     * Returns true once the login is confirmed or the login window is shown. It returns false when
     * the time request failed or an error window is still open.
     */
    private fun checkLogin(): Boolean {
        if (!errorWindowAppearFlag) {
            // The callback passed here resets errorWindowAppearFlag, letting step 1 retry on a
            // later frame.
            val time_info = TimeManager.challengeGetNowTimeData(this) {
                errorWindowAppearFlag = false
            }

            if (time_info != "Network Error") {
                val sandstar_archive = SaveDataManager.loadData("SAND_STAR_RF", "")
                val split_archive = sandstar_archive.split(",")

                // SAND_STAR_RF is read as comma-separated entries whose second colon field is
                // compared with time_info. An empty archive splits to a single empty string, which
                // is skipped, so the login window is shown.
                split_archive.forEach {
                    if (it != "") {
                        val split_elem = it.split(":")
                        if (split_elem[1] == time_info) {
                            loginFinishFlag = true
                            return true
                        }
                    }
                }
                // The window receives the current time and the parsed entries; in this path
                // loginFinishFlag is set only from its callback.
                EffectManager.createEffect(EF_login_window(this, time_info, split_archive) {
                    loginFinishFlag = true
                }, EffectManager.EffectLayer.TOP)
                parent.configWindowAppearFlag = true
                return true
            } else {
                errorWindowAppearFlag = true
                return false
            }
        }

        return false
    }

    // Shows a one-button message once a newly cleared story index listed in the file exceeds the saved one
    private fun announce(path: String, key: String, message: String, box_width: Float, box_height: Float) {
        val file_handle = Gdx.files.internal(path)

        // A missing announcement file throws instead of skipping the announcement.
        if (!file_handle.exists()) {
            throw FileNotFoundException("Announce File Not Found!!")
        }

        val contents = file_handle.readString()
        // Lines are split on CRLF only; blank entries, such as after a trailing line break, are
        // skipped below.
        val contentArray = contents.split("\r\n")
        var appearMessageBoxFlag = false
        var announcedIndex = SaveDataManager.loadData(key, 0)

        contentArray.forEach { elem ->
            if (elem != "") {
                val index = elem.split(",")[1].toInt()

                // Example: with a saved value of 2 and lines whose second fields are 3 and 5, both
                // cleared, announcedIndex ends at 5 and one window is shown. If the saved value
                // were already 5, nothing happens.
                if (SaveDataManager.storyClearFlags[index] == '1' && announcedIndex < index) {
                    announcedIndex = index
                    appearMessageBoxFlag = true
                }
            }
        }

        // The new index is saved and flushed before the window opens, so the same cleared index
        // does not trigger the message again.
        if (appearMessageBoxFlag) {
            SaveDataManager.saveData(key, announcedIndex)
            SaveDataManager.flushData()
            EffectManager.createEffect(
                    EF_one_button_window(this, message, box_width, box_height) {
                        parent.configWindowAppearFlag = false
                        announceFinishFlag = true
                    }, EffectManager.EffectLayer.TOP)
            parent.configWindowAppearFlag = true
            announceFinishFlag = false
        }
    }
}
