/*
 * Shared base for one command tower element: it places a frame sprite at (x, y), derives its
 * centre from the sprite size, and builds a quad mesh at that centre once during construction.
 * Subclasses supply update and draw, and can use the mesh and the shared shader manager. dispose
 * releases only the mesh.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.GameElement.Battle.TowerElementPolicy.TowerElementPolicy
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.utils.Array
import com.thesecretpie.shader.ShaderManager

/**
 * コマンドタワーの要素となる共通ベース
 */
abstract class TowerElement_Base(var x: Float, var y: Float) {

    /**
     * 自身の対応パネル
     */
    lateinit var correspondCommandBlock: CommandBlock_Base

    /**
     * アニメーションカウンター
     */
    protected var counter = 0

    /**
     * コマンドセットフェーズにおいて前のコマンドが選択された時にセットされるかどうか
     */
    var setFlag = false

    abstract fun update()

    abstract fun draw()

    val img = Sprite(ResourceManager.getTexture("COMMAND_FRAME"))
    /**
     * Computed once during construction, so later changes to x or y move neither centerX, img nor
     * the mesh.
     */
    var centerX: Float = x + img.width * 0.5f
    var centerY: Float = y + img.height * 0.5f
    protected val mesh: Mesh = ShaderDrawManager.createQuadPolygon_PositionUV(centerX, centerY, img.width, img.height)
    protected val shaderManager: ShaderManager = ShaderDrawManager.shaderManager

    var alpha = 1f

    fun dispose(){
        mesh.dispose()
    }

    val policyArray    = Array<TowerElementPolicy>()

    init{
        img.setPosition(x, y)
    }

}
