/*
 * Key-value save contract for Int and String values; flushing does nothing by default.
 */
package com.PrinoRo

interface Storage {

    fun saveData(key: String, value: Int)

    fun saveData(key: String, value: String)

    fun flushData() {}

    fun loadData(key: String, default_value: Int): Int

    fun loadData(key: String, default_value: String): String
}
