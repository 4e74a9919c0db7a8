package com.torvovan.gamemain.Dictionary

import com.PrinoRo.SaveDataManager
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.Title.DictionaryScreen
import com.torvovan.gamemain.Title.DictionaryScreen.Category
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DictionaryConditionTest {
    /** With no story stage cleared every condition falls to the scout lookup, which face keys and non-rivals must not reach. */
    @Test
    fun everyPageConditionIsCheckedWithoutACrashBeforeAnyStoryClear() {
        HeadlessApplication(object : ApplicationAdapter() {})
        Gdx.app.getPreferences("com.torvovan").clear()
        SaveDataManager.usePreferenceStorage()
        SaveDataManager.loadStoryModeFlags()
        SaveDataManager.loadScoutModeFlags()
        SaveDataManager.saveScoutModeFlags("kotsume", 0, false)
        val screen = DictionaryScreen(GameMain(true, true, null))
        val met = mutableListOf<String>()
        for ((file, category) in listOf("friends" to Category.FRIENDS, "cell" to Category.CELL, "others" to Category.OTHERS)) {
            for (row in Gdx.files.internal("texts/dictionary/$file.csv").readString().split("\r\n").filter { it != "" }) {
                val cells = row.split(",")
                for (i in 2 until cells.size) {
                    // The page button's key: the texture key, then the face number from face 2 on.
                    val key = cells[1] + if (i == 2) "" else "${i - 1}"
                    if (cells[i] != "" && screen.checkCondition(key, cells[i], category)) met += key
                }
            }
        }
        assertEquals(listOf("KOTSUME"), met)
    }
}
