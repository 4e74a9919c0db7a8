/*
 * Base screen holding its owning GameMain and two screen-transition flags.
 */
package com.torvovan.gamemain

import com.badlogic.gdx.Screen

abstract class ScreenEx(val parent: GameMain): Screen {

    //画面遷移用フラグ
    var nextFlag = false
    var returnFlag = false

}
