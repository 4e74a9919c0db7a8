/*
 * Draws a solid-coloured quad centred on (x, y) that shrinks away over 90 frames and then removes
 * itself. The quad starts with a factor of 3 on its width and height, and each update applies a
 * further 0.8 about the centre. Draw fills the quad with color through the SINGLE_COLOR shader,
 * using normal alpha blending.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Vector3

class EF_change_scene_fadein(
        // エフェクトのテクスチャのキー
        private val textureKey: String,

        // エフェクトの中心座標
        var x: Float,
        var y: Float,

        // エフェクトの幅と高さ
        val width: Float,
        val height: Float,

        // エフェクトの背景色
        val color: Vector3
) : UseShaderEffect() {
    private var counter = 0
    /**
     * The mesh is built from the constructor's x and y. Changing x or y later does not move the
     * mesh; the new values are only passed on to later scaling calls.
     */
    private val mesh: Mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, width, height)
    private val shaderManager = ShaderDrawManager.shaderManager

    init {
        // フェードインの演出のため初めは３倍に広げておく
        DisplayManager.meshScalingFixedPosition(mesh, x, y, 3f, 3f)
    }

    override fun dispose(){
        mesh.dispose()
    }

    override fun update() {
        // ９０ｆの間、毎フレーム０．８倍に縮める
        if (counter < 90) {
            // The factors multiply to 3 × 0.8^90, about 6e-9 of the built size, so the quad has
            // all but vanished by the last frame.
            DisplayManager.meshScalingFixedPosition(mesh, x, y, 0.8f, 0.8f)
            counter++
        } else {
            // 終了
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND) // 透過の有効
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        shaderManager.begin("SINGLE_COLOR")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        // The texture is looked up by its key on every draw rather than once.
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        shaderManager.setUniformf("stencil_color", color.x, color.y, color.z, 1.0f)
        shaderManager.setUniformf("tex_color_rate", 0f) // メッシュの色に対しテクスチャの色の適用割合

        // フェードイン、フェードアウトする場合はこの数値を変更します。
        shaderManager.setUniformf("tex_alpha", 1f)

        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND) // 透過の無効
    }
}
