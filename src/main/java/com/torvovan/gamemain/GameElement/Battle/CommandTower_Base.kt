/*
 * Shared base for command towers: subclasses supply draw and update, and share an alpha, a
 * counter, a tower height of 15 levels and a back-arrow sprite. Init places the arrow at (117,
 * -250), and moveYBackArrow shifts it vertically. dispose releases every element in
 * commandElements.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array

/**
 *コマンドタワーの共通ベース
 */
abstract class CommandTower_Base {

    val commandElements = Array<TowerElement_Base>()

    abstract fun draw()

    abstract fun update()

    /**
     * 透明度
     */
    protected var alpha = 0f	//透明度

    /**
     * コマンドタワーの階層の高さ
     */
    protected val towerLevels = 15

    /**
     * カウンター
     */
    protected var counter = 0

    /**
     * 前の階に戻るときの戻る矢印の画像
     */
    protected val backArrow = Sprite(ResourceManager.getTexture("BACK_ARROW"))

    /**
     * 開放処理
     */
    fun dispose(){
        for(elem in commandElements){
            elem.dispose()
        }
    }

    /**
     * 戻る矢印のy座標変化
     */
    fun moveYBackArrow(value: Float){
        backArrow.y += value
    }

    init {
        backArrow.setPosition(117f, -250f)
    }
}
