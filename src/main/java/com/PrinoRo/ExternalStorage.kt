/*
 * Stores each key as its own file under the com.torvovan folder of external storage. Every save is
 * written to disk at once, so the interface's empty flushData is enough. Loading a key with no
 * file writes the default to disk before returning it.
 */
package com.PrinoRo

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle

class ExternalStorage : Storage {

    override fun saveData(key: String, value: Int) {
        val file_handle: FileHandle = Gdx.files.external("com.torvovan/${key}.bin")
        // Only the low byte is kept, so an Int comes back unchanged only if it is between -128 and
        // 127.
        val bytes = byteArrayOf(value.toByte())
        file_handle.writeBytes(bytes, false)
    }

    override fun saveData(key: String, value: String) {
        Gdx.files.external("com.torvovan/${key}.bin").writeString(value, false)
    }

    override fun loadData(key: String, default_value: Int): Int {
        val file_handle: FileHandle = Gdx.files.external("com.torvovan/${key}.bin")
        return if (file_handle.exists()) {
            // Reads the first byte and sign-extends it back to an Int.
            file_handle.readBytes()[0].toInt()
        } else {
            saveData(key, default_value)
            default_value
        }
    }

    override fun loadData(key: String, default_value: String): String {
        val file_handle: FileHandle = Gdx.files.external("com.torvovan/${key}.bin")
        return if (file_handle.exists()) {
            file_handle.readString()
        } else {
            saveData(key, default_value)
            default_value
        }
    }
}
