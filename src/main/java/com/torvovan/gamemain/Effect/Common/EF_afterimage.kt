/*
 * Shows a one-off fading afterimage of a texture at a fixed point. The constructor builds a
 * textured quad at (x, y), turns it by rotate about that point and passes scale to DisplayManager.
 * Each update then lowers the alpha and, if asked, rescales the quad about (x, y), until the
 * effect sets deleteFlag. Every transform changes the mesh vertices in place, so turns and
 * scalings add up over time. Draw only reads the current mesh and alpha, and renders them with the
 * ADD shader and additive blending.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

/*
    残像エフェクトを生成するクラスです。

    残像を作り、少しずつフェードアウトさせます。

    scale   拡大率です
    rotate  角度です

    color   残像の色です
    colorRate   エフェクトの残像の色味です

    スケールを変化させる場合、scaleChangeRate を変更します。
    正確には、スケール対象ＸＹ座標を基準にmesh全体を動かした後に、scaleChangeRateを適用した
    setToScaling行列の操作を行います。
*/
class EF_afterimage(
        val x: Float,
        val y: Float,
        scale: Float,
        rotate: Float,
        texture_key: String,
        val color: Vector3 = Vector3(1f, 1f, 1f),
        private val colorRate: Float = 0f,
        private val scaleChangeRate: Float = 1f
) : UseShaderEffect() {

    /**
     * Counts fading frames. It stops at 15, and the update after that only sets deleteFlag.
     */
    private var counter = 0
    private val texture = ResourceManager.getTexture(texture_key)
    private val mesh: Mesh
    private val shaderManager = ShaderDrawManager.shaderManager
    private var alpha = 1f

    init {
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, texture.width.toFloat(), texture.height.toFloat())
        // Moving to the origin first makes the rotation turn the quad about (x, y) rather than
        // about the world origin. Without that step the quad would also swing away from its
        // position.
        val matrix = Matrix4()

        // XY分ずらして原点へ移動
        matrix.setToTranslation(-x, -y, 0f)
        mesh.transform(matrix)

        // 回転行列を求めて適用
        matrix.setToRotation(Vector3.Z, rotate)
        mesh.transform(matrix)

        // xy分をもとに戻す
        matrix.setToTranslation(x, y, 0f)
        mesh.transform(matrix)

        // オブジェクトと同じ拡大率をセット
        DisplayManager.meshScalingFixedPosition(mesh, x, y, scale, scale)
    }

    override fun dispose(){
        mesh.dispose()
    }

    override fun update() {
        // 少しずつフェードアウトさせる
        if (counter < 15) {
            // Fifteen steps of 0.066 take alpha from 1 down to about 0.01, so the afterimage is
            // nearly invisible before it is removed.
            alpha -= 0.066f
            // The factor compounds every frame about (x, y). For example, 1.05 gives about 1.05^15
            // ≈ 2.08 times the size by the end of the 15 frames.
            if (scaleChangeRate != 1.0f){
                val matrix = Matrix4()
                matrix.setToTranslation(-x, -y, 0f)
                mesh.transform(matrix)

                matrix.setToScaling(scaleChangeRate, scaleChangeRate, 1f)
                mesh.transform(matrix)

                matrix.setToTranslation(x, y, 0f)
                mesh.transform(matrix)
            }
            counter++
        } else {
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        // GL_ONE, GL_ONE adds the texture colour onto what is already drawn, so the afterimage
        // brightens the scene rather than covering it.
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)

        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        // colorRate travels as the fourth component of color_u, next to the RGB colour.
        shaderManager.setUniformf("color_u",
                color.x, color.y, color.z,
                colorRate)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
