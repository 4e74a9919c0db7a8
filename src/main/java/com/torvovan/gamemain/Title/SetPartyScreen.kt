/*
 * Party setup step reached before a game is loaded. show() lays out five party frames, the
 * character list, a return icon and a departure icon as MIDDLE-layer effects, and it records guide
 * history for guides 3 and 6. The public fields hold state that other code can read and change
 * while the screen is live: the party being edited, the frame a character is taken from, and flags
 * for moving, setting and exchanging characters. Each render call runs update(), which drives the
 * frame-counted transitions, and then updates and draws every effect layer. At frame 30, the guide
 * windows whose flags came back true are opened on the TOP layer.
 */
package com.torvovan.gamemain.Title

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_change_scene_fadeout
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.Title.Common.EF_return_icon
import com.torvovan.gamemain.Effect.Title.SetParty.EF_departure_icon
import com.torvovan.gamemain.Effect.Title.SetParty.EF_party_character_list
import com.torvovan.gamemain.Effect.Title.SetParty.EF_party_frame
import com.torvovan.gamemain.GameElement.Party
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.Loading.GameLoadingScreen
import com.torvovan.gamemain.ScreenEx
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3

class SetPartyScreen(parent : GameMain) : ScreenEx(parent){

    private var counter = 0
    private var createEffectCounter = 0
    /**
     * lateinit, so reading it before anything assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sourceFrame : EF_party_frame
    var party : Party = Party("FIRST_PARTY")

    val shareLayout = GlyphLayout()
    var selectedCharacterName = ""

    var characterMoveFlag = false
    var characterSetFlag = false

    var frameCharacterExchangeFlag = false

    private var guideFlag = false

    private var guideFlag2 = false

    override fun render(delta: Float) {
        update()
        EffectManager.update()
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)
        EffectManager.draw(EffectManager.EffectLayer.TOP)
    }

    override fun show() {
        // One frame effect is created for each index 0 to 4.
        for (i in 0 until 5) {
            EffectManager.createEffect(EF_party_frame(this, i), EffectManager.EffectLayer.MIDDLE)
        }
        EffectManager.createEffect(EF_party_character_list(this), EffectManager.EffectLayer.MIDDLE)
        EffectManager.createEffect(EF_return_icon(this), EffectManager.EffectLayer.MIDDLE)

        val x = DisplayManager.width - 212f
        val y = DisplayManager.height * 0.01f + 212f
        EffectManager.createEffect(EF_departure_icon(this, x, y, "DEPARTURE"), EffectManager.EffectLayer.MIDDLE)

        // The Boolean result decides whether the help4 guide is opened at frame 30 of update().
        guideFlag = SaveDataManager.saveGuideHistory(3,parent,true)
        // Guide 6 is considered only when story flag 2 is '1'; otherwise guideFlag2 stays false.
        if(SaveDataManager.storyClearFlags[2] == '1'){
            guideFlag2 = SaveDataManager.saveGuideHistory(6, parent, true)
        }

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

    private fun update() {
        // Departure: the fade effect starts when counter is 1, the second frame after nextFlag is
        // seen, and GameLoadingScreen replaces this screen once counter reaches 60.
        if(nextFlag) {
            if (counter < 60) {
                if(counter == 1) {
                    createChangeSceneEffect()
                }
                counter++
            } else {
                parent.setScreen(GameLoadingScreen(parent))
            }
        } else if(returnFlag){
            // Return: the title screen type is set on every frame for 30 frames before switching
            // back to ShowEnemyScreen.
            if(counter < 30) {
                parent.selectedTitleScreenType = GameMain.TitleScreenType.SHOW_ENEMY
                counter++
            } else {
                parent.setScreen(ShowEnemyScreen(parent))
            }
        }

        // The counter goes from 0 to 30 and then stops, so the guide block runs exactly once, at
        // frame 30; if both flags are true, both guides are created in that same frame.
        if (createEffectCounter < 31) {
            if (createEffectCounter == 30) {
                if(guideFlag) {
                    // The callback handed to the guide effect clears
                    // parent.configWindowAppearFlag.
                    EffectManager.createEffect(
                        EF_guide_lacky(this, DisplayManager.height * 0.15f, "texts/help/title/help4.csv"
                        ) { parent.configWindowAppearFlag = false }, EffectManager.EffectLayer.TOP
                    )
                }
                if(guideFlag2) {
                    EffectManager.createEffect(
                        EF_guide_lacky(this, DisplayManager.height * 0.15f, "texts/help/title/help7.csv"
                        ) { parent.configWindowAppearFlag = false }, EffectManager.EffectLayer.TOP
                    )
                }
            }
            createEffectCounter++
        }
    }

    private fun createChangeSceneEffect() {
        val name_array = arrayOf("ARAISAN", "FENNEK", "SERVAL", "KABAN")
        // MathUtils.random(int, int) includes both bounds, so index is 0..3 and any of the four
        // names can be picked.
        val index = MathUtils.random(0, 3)

        // Created on TOP, centred on the display at 512 by 512, with null as its second argument
        // and a zero Vector3.
        EffectManager.createEffect(
            EF_change_scene_fadeout(
                parent, null, name_array[index],
                DisplayManager.width * 0.5f, DisplayManager.height * 0.5f, 512f, 512f,
                Vector3(0f, 0f, 0f)
            ), EffectManager.EffectLayer.TOP
        )
    }
}
