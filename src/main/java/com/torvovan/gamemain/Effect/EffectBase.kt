/*
 * Sets the contract EffectManager relies on: it updates and draws effects, then disposes and drops
 * any whose deleteFlag is true.
 */
package com.torvovan.gamemain.Effect

abstract class EffectBase {

    var deleteFlag = false
    //削除するかチェックしたい
    fun checkForDelete(predicate: () -> Boolean) {
        // This only ever sets the flag and never clears it.
        if(predicate()) deleteFlag = true
    }

    abstract fun update()
    abstract fun draw()
    abstract fun drawByDisplayManager()
    //update内でエフェクトを削除するときに使用。
    open fun dispose(){}
}
