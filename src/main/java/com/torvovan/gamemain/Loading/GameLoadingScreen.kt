/*
 * Queues the sounds, textures, music and fonts a play session needs and shows loading effects
 * while the shared asset manager works through them. Once loading is done it hands off to the
 * story talk screen or the scout battle screen. show starts two top-layer effects and runs every
 * load call once; render then polls ResourceManager.assetManager each frame through update. When
 * that poll reports completion, effects are cleared, a save flag for the chosen stage or rival
 * difficulty is written through SaveDataManager, and parent.setScreen switches screens. Game mode,
 * chapter, stage, rival name and difficulty are all read from the shared GameMain parent, so they
 * must be set before this screen is shown.
 */
package com.torvovan.gamemain.Loading

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.Effect.Common.EF_fadein
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Loading.EF_loading_hachidori
import com.torvovan.gamemain.Effect.Loading.EF_loading_str
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.Color

/**
 * Holds no state of its own; everything it reads or changes lives in parent or in the shared
 * managers.
 */
class GameLoadingScreen(
    parent : GameMain
) : ScreenEx(parent) {

    override fun show() {

        // Both effects go on the TOP layer, the only layer render draws, so they stay visible for
        // as long as loading takes.
        EffectManager.createEffect(EF_loading_hachidori(),EffectManager.EffectLayer.TOP)
        EffectManager.createEffect(EF_loading_str(),EffectManager.EffectLayer.TOP)
        // All loads are issued here, once, before the first render polls the asset manager;
        // anything queued only after that poll returns true would not be waited for.
        loadSE()
        loadTexture()
        loadFont()
        loadBGM()

    }

    override fun hide() {
    }

    override fun pause() {
    }

    override fun resume() { parent.resume() }

    override fun resize(width : Int, height : Int) { parent.resize(width, height) }

    override fun dispose() {
    }

    /**
     * update runs first because it may delete every effect and switch screens; the effect update
     * and draw that follow still run once in this same frame.
     */
    override fun render(delta : Float) {

        update()

        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.TOP)

    }

    private fun update() {

        // The libGDX AssetManager loads a slice of its queue per update call and returns true only
        // once the queue is empty, so this branch is entered when everything has finished.
        if (ResourceManager.assetManager.update()) {

            // Clears the loading effects so they do not carry into the next screen; effects
            // created after this line, like the scout fade-in, survive.
            EffectManager.deleteAllEffect()

            when (parent.selectedGameMode) {

                GameMain.GameMode.STORY -> {

                    ResourceManager.stopBGM("STORY_MODE")
                    parent.selectedGameMode = GameMain.GameMode.STORY
                    // Save flags are written before the next screen is built, so that screen
                    // already sees the updated data.
                    updateStageChallengeData()
                    parent.setScreen(TalkScreen(parent, 1))

                }

                GameMain.GameMode.SCOUT -> {

                    ResourceManager.stopBGM("SCOUT_MODE")
                    parent.selectedGameMode = GameMain.GameMode.SCOUT
                    updateStageChallengeData()
                    // Created after deleteAllEffect so the fade-in is not cleared with the loading
                    // effects.
                    EffectManager.createEffect(EF_fadein(30,90,"BLACK"),EffectManager.EffectLayer.TOP)
                    parent.setScreen(BattleScreen(parent, false))

                }

                else -> throw IllegalStateException("Unknown GameMode!!")

            }

        }

    }

    /**
     * Records in save data that the chosen stage or rival difficulty has been entered, keyed by a
     * single character position in a flag string.
     */
    private fun updateStageChallengeData() {

        when (parent.selectedGameMode) {

            GameMain.GameMode.STORY -> {

                val stagePerChapter = 8

                // Stages are laid out eight per chapter, so chapter 2, stage 3 gives 2 * 8 + 3 =
                // 19; a stageNumber outside 0..7 lands in another chapter's slot, and an index
                // past the flag string's end throws.
                val index = parent.chapterNumber * stagePerChapter + parent.stageNumber

                // The save call is made only when the character at that index is not '0'.
                if (SaveDataManager.storyNewFlags[index] != '0') {

                    SaveDataManager.saveStoryModeFlags(index, true)

                }

            }

            GameMain.GameMode.SCOUT -> {

                // Looks up the flag string for the current rival; a rival with no entry makes the
                // cast throw.
                val flags = SaveDataManager.scoutNewFlags[parent.rivalName] as String

                // Each difficulty maps to one character position, for example HARD selects the
                // third character (index 2); the when has no else, so adding a Difficulty constant
                // will not compile until it gets a position here.
                val index = when (parent.difficulty) {

                    GameMain.Difficulty.EASY -> 0

                    GameMain.Difficulty.NORMAL -> 1

                    GameMain.Difficulty.HARD -> 2

                    GameMain.Difficulty.VERY_HARD -> 3

                }

                // Skips the save when the flag is already '1', so repeat visits do not rewrite
                // save data.
                if (flags[index] != '1') {

                    SaveDataManager.saveScoutModeFlags(parent.rivalName, index, true)

                }

            }

            else -> throw IllegalStateException("Unknown GameMode!!")

        }

    }

    /**
     * The first argument is the key other screens use to play each sound, so it must match their
     * lookups exactly.
     */
    private fun loadSE() {

        ResourceManager.loadSE("STACK", "se/stack.wav")
        ResourceManager.loadSE("ENCOUNT1", "se/encount1.wav")
        ResourceManager.loadSE("SCRABBLE", "se/scrabble.wav")
        ResourceManager.loadSE("FIRE", "se/fire.wav")
        ResourceManager.loadSE("DEFEAT", "se/defeat.wav")
        ResourceManager.loadSE("TACKLE", "se/tackle.wav")
        ResourceManager.loadSE("HEAL", "se/heal.wav")
        ResourceManager.loadSE("GLASS_CRACK", "se/glass_crack.wav")
        ResourceManager.loadSE("GLASS_BREAK", "se/glass_break.wav")
        ResourceManager.loadSE("STATUS_DOWN", "se/stdown.wav")
        ResourceManager.loadSE("STATUS_UP", "se/stup.wav")
        ResourceManager.loadSE("STATUS_UP", "se/stup.wav")
        ResourceManager.loadSE("GAZE","se/gaze.wav")
        ResourceManager.loadSE("CURSE","se/curse.wav")
        ResourceManager.loadSE("QUESTION","se/question.wav")

    }

    /**
     * Registers the music tracks by key, in the same key-and-path form as the sounds.
     */
    private fun loadBGM() {

        ResourceManager.loadBGM("MEMORY","bgm/memory.ogg")
        ResourceManager.loadBGM("BATTLE1","bgm/battle1.ogg")
        ResourceManager.loadBGM("FANFARE","bgm/fanfare.ogg")
        ResourceManager.loadBGM("LOSE","bgm/lose.ogg")
        ResourceManager.loadBGM("BATTLE2","bgm/battle2.ogg")

    }

    /**
     * Textures are grouped by the screen that uses them: talk backgrounds and frames first, then
     * battle system parts, then battle effects; keys must match what TalkScreen and BattleScreen
     * look up.
     */
    private fun loadTexture() {

        ResourceManager.loadTexture("PARK","img/talk/back/park.png")
        ResourceManager.loadTexture("JUNGLE","img/talk/back/jungle.png")

        ResourceManager.loadTexture("MINI_TALK_FRAME", "img/talk/mini_frame.png")
        ResourceManager.loadTexture("TALK_FRAME","img/talk/frame.png")
        ResourceManager.loadTexture("TALK_FOOT", "img/talk/foot.png")
        ResourceManager.loadTexture("SKIP_BUTTON","img/talk/skip_button.png")
        ResourceManager.loadTexture("RETURN_TITLE_BUTTON","img/talk/return_title.png")

        ResourceManager.loadTexture("MEMBER_FRAME", "img/battle/system/member_frame.png")

        ResourceManager.loadTexture("COMMAND_WATER","img/battle/system/command_water.png")
        ResourceManager.loadTexture("COMMAND_EARTH","img/battle/system/command_earth.png")
        ResourceManager.loadTexture("COMMAND_WIND","img/battle/system/command_wind.png")
        ResourceManager.loadTexture("COMMAND_HOLY","img/battle/system/command_holy.png")
        ResourceManager.loadTexture("COMMAND_DARK","img/battle/system/command_dark.png")
        ResourceManager.loadTexture("COMMAND_WATER_ENEMY","img/battle/system/command_water_enemy.png")
        ResourceManager.loadTexture("COMMAND_EARTH_ENEMY","img/battle/system/command_earth_enemy.png")
        ResourceManager.loadTexture("COMMAND_WIND_ENEMY","img/battle/system/command_wind_enemy.png")
        ResourceManager.loadTexture("COMMAND_HOLY_ENEMY","img/battle/system/command_holy_enemy.png")
        ResourceManager.loadTexture("COMMAND_DARK_ENEMY", "img/battle/system/command_dark_enemy.png")
        ResourceManager.loadTexture("COMMAND_EMPTY_ENEMY", "img/battle/system/command_empty_enemy.png")

        ResourceManager.loadTexture("COMMAND_PLACE","img/battle/system/command_place.png")
        ResourceManager.loadTexture("BACK_ARROW", "img/battle/system/back_arrow.png")
        ResourceManager.loadTexture("HPBAR_BACK", "img/battle/system/hpbar_back.png")
        ResourceManager.loadTexture("HPBAR", "img/battle/system/hpbar.png")
        ResourceManager.loadTexture("HPBAR_FRAME","img/battle/system/hpbar_frame.png")

        ResourceManager.loadTexture("SKILL_WINDOW","img/battle/system/skill_window.png")
        ResourceManager.loadTexture("ADVISE","img/battle/system/advise.png")
        ResourceManager.loadTexture("CHANGE_FRONT_BUTTON","img/battle/system/change_front.png")

        ResourceManager.loadTexture("WIN_BAR","img/battle/system/win_bar.png")
        ResourceManager.loadTexture("WIN_LOGO","img/battle/system/win_logo.png")

        ResourceManager.loadTexture("LOSE_BAR","img/battle/system/lose_bar.png")
        ResourceManager.loadTexture("LOSE_LOGO","img/battle/system/lose_logo.png")

        ResourceManager.loadTexture("KP_WINDOW","img/battle/system/kp_window.png")
        ResourceManager.loadTexture("KP_BAR_BACK","img/battle/system/kp_bar_back.png")
        ResourceManager.loadTexture("KP_BAR_FRAME", "img/battle/system/kp_bar_frame.png")
        ResourceManager.loadTexture("KP_BAR_FRONT","img/battle/system/kp_bar_front.png")
        ResourceManager.loadTexture("KP_BAR_LIGHT", "img/battle/system/kp_bar_light.png")
        ResourceManager.loadTexture("PRESSURE_BALLOON","img/battle/system/pressure_balloon.png")

        ResourceManager.loadTexture("WEAK_MARK","img/battle/system/weak.png")
        ResourceManager.loadTexture("RESIST_MARK", "img/battle/system/resist.png")
        ResourceManager.loadTexture("KP_LINE", "img/battle/system/kp_line.png")
        ResourceManager.loadTexture("STATUS_UP_MARK","img/battle/system/status_up.png")
        ResourceManager.loadTexture("STATUS_DOWN_MARK","img/battle/system/status_down.png")

        ResourceManager.loadTexture("ATTACK_EFFECT","img/battle/effect/attack.png")
        ResourceManager.loadTexture("GUARD_EFFECT", "img/battle/effect/guard.png")
        ResourceManager.loadTexture("SMOKE","img/battle/effect/smoke.png")
        ResourceManager.loadTexture("CROSS_LIGHT","img/battle/effect/crosslight.png")

        ResourceManager.loadTexture("SLASH_RED","img/battle/effect/slash.png")
        ResourceManager.loadTexture("SLASH_YELLOW","img/battle/effect/slash2.png")
        ResourceManager.loadTexture("BITE","img/battle/effect/bite.png")
        ResourceManager.loadTexture("MELODY","img/battle/effect/melody.png")

        ResourceManager.loadTexture("STONE1","img/battle/effect/stone1.png")
        ResourceManager.loadTexture("STONE2","img/battle/effect/stone2.png")
        ResourceManager.loadTexture("STONE3","img/battle/effect/stone3.png")
        ResourceManager.loadTexture("STONE4","img/battle/effect/stone4.png")
        ResourceManager.loadTexture("PUSH_YELLOW","img/battle/effect/pushYellow.png")
        ResourceManager.loadTexture("PUSH_RED","img/battle/effect/pushRed.png")
        ResourceManager.loadTexture("QUESTION","img/battle/effect/question.png")
        ResourceManager.loadTexture("SONIC_WAVE","img/battle/effect/sonic_wave.png")

    }

    /**
     * Font registration goes through FontManager rather than ResourceManager, so whether these
     * fonts are waited on by the asset manager poll depends on FontManager.
     */
    private fun loadFont() {

        // The first argument groups variants of one font, the second is the key later code uses,
        // then size, colour and a final float; the key repeats the size and the float, as in
        // TALK64B2 with 64 and 2f.
        FontManager.registerFontImpl("TALK", "TALK32W2", 32, Color.WHITE,2f)
        FontManager.registerFontImpl("TALK","TALK32R2",32,Color.RED,2f)
        FontManager.registerFontImpl("TALK","TALK24W1",24,Color.WHITE,1f)
        FontManager.registerFontImpl("TALK","TALK24R1",24,Color.RED,1f)
        FontManager.registerFontImpl("TALK", "TALK64W4", 64, Color.WHITE,4f)
        FontManager.registerFontImpl("TALK","TALK64B4",64,Color.CYAN,4f)
        FontManager.registerFontImpl("TALK","TALK64B2",64,Color.CYAN,2f)
        FontManager.registerFontImpl("TALK", "TALK64R2", 64, Color.SALMON,2f)

        FontManager.registerFontImpl("MAKINAS","MAKINAS64W4",64, Color.WHITE,4f)
        FontManager.registerFontImpl("MAKINAS","MAKINAS64Y4",64, Color.YELLOW,4f)
        FontManager.registerFontImpl("MAKINAS","MAKINAS64R4",64, Color.RED,4f)

    }

}
