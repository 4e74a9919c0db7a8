/*
 * Keeps values in the libGDX Preferences set named com.torvovan. Puts stay pending until flushData
 * persists them, and loads return the default without storing it.
 */
package com.PrinoRo

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Preferences

class PreferenceStorage : Storage {

    private val preference: Preferences = Gdx.app.getPreferences("com.torvovan")

    override fun saveData(key: String, value: Int) {
        preference.putInteger(key, value)
    }

    override fun saveData(key: String, value: String) {
        preference.putString(key, value)
    }

    override fun flushData() {
        preference.flush()
    }

    override fun loadData(key: String, default_value: Int): Int {
        return preference.getInteger(key, default_value)
    }

    override fun loadData(key: String, default_value: String): String {
        return preference.getString(key, default_value)
    }
}
