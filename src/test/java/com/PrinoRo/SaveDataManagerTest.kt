/*
 * Checks that SaveDataManager pads missing story and scout flags into strings and writes each
 * change to the "com.torvovan" preferences, which saved reads back raw. Both tests share one
 * store, cleared once before all of them, and touch different keys.
 */
package com.PrinoRo

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.ApplicationAdapter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class SaveDataManagerTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            // Gdx.app must exist before any preferences can be opened.
            HeadlessApplication(object : ApplicationAdapter() {})
            Gdx.app.getPreferences("com.torvovan").clear()
            SaveDataManager.usePreferenceStorage()
        }
    }

    private fun saved(key: String) = Gdx.app.getPreferences("com.torvovan").getString(key)

    @Test
    fun storyFlagsArePaddedThenFlippedOncePerStage() {
        SaveDataManager.loadStoryModeFlags()
        assertEquals("1111", saved("STORY_NEW_FLAGS"))
        assertEquals("0000", saved("STORY_CLEAR_FLAGS"))

        // Saving stage 1 three times flips its flags once: only index 1 differs in each string.
        SaveDataManager.saveStoryModeFlags(1, true)
        SaveDataManager.saveStoryModeFlags(1, false)
        SaveDataManager.saveStoryModeFlags(1, false)
        assertEquals("1011", saved("STORY_NEW_FLAGS"))
        assertEquals("0100", SaveDataManager.storyClearFlags)
        assertEquals("0100", saved("STORY_CLEAR_FLAGS"))
    }

    @Test
    fun scoutFlagsExistForEveryReleasableCharacter() {
        SaveDataManager.loadScoutModeFlags()
        assertEquals("0000", SaveDataManager.scoutClearFlags["koara"])

        // Saving koara's scout stage 0 sets only its clear flag; its new flags stay "0000".
        SaveDataManager.saveScoutModeFlags("koara", 0, false)
        assertEquals("1000", SaveDataManager.scoutClearFlags["koara"])
        assertEquals("1000", saved("koara_scout_clear"))
        assertEquals("0000", SaveDataManager.scoutNewFlags["koara"])
    }
}
