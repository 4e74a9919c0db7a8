/*
 * Shows a fading afterimage at a tower's centre that keeps following the tower vertically. x and y
 * are read from the tower when the effect is built, and the quad is turned and scaled there. Each
 * update scales the quad about the stored point, then moves it by how far the tower's centerY has
 * shifted since the last frame. As in EF_afterimage, transforms change the mesh vertices in place
 * and add up. Alpha drops over 15 frames, and draw renders with the ADD shader and additive
 * blending.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

/*
    タワーへの残像のエフェクトを生成するクラスです。

    タワーの中心に残像を作り、少しずつフェードアウトさせます。
    残像のY座標はタワーの中心Y座標に追従します。

    scale       拡大率です
    rotate      角度です
    texture_key 生成するテクスチャのキー

    color       残像の色です
    colorRate   エフェクトの残像の色味です

    スケールを変化させる場合、scaleChangeRate を変更します。
    正確には、スケール対象ＸＹ座標を基準にmesh全体を動かした後に、scaleChangeRateを適用した
    setToScaling行列の操作を行います。
*/
class EF_afterimage_tower(
        private val towerElement: TowerElement_Base,
        scale: Float,
        rotate: Float,
        texture_key: String,
        val color: Vector3 = Vector3(1f, 1f, 1f),
        private val colorRate: Float = 0f,
        private val scaleChangeRate: Float = 1f
) : UseShaderEffect() {


    private var counter = 0
    private val texture = ResourceManager.getTexture(texture_key)
    /**
     * x is read once and never refreshed, so horizontal tower movement is not followed. y is
     * refreshed on every fading frame.
     */
    private var x = towerElement.centerX
    private var y = towerElement.centerY
    private val mesh: Mesh
    private val shaderManager = ShaderDrawManager.shaderManager
    private var alpha = 1.0f

    override fun dispose(){
        mesh.dispose()
    }

    init {
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, texture.width.toFloat(), texture.height.toFloat())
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

    override fun update() {
        // 少しずつフェードアウトさせる
        if (counter < 15) {
            alpha -= 0.066f

            // The move to the origin and back runs every frame even without scaling. The step back
            // uses the new y, so it shifts the quad by the tower's vertical movement.
            val matrix = Matrix4()
            matrix.setToTranslation(-x, -y, 0f)
            mesh.transform(matrix)

            // 大きさを変化させる
            if (scaleChangeRate != 1.0f){
                matrix.setToScaling(scaleChangeRate, scaleChangeRate, 1f)
                mesh.transform(matrix)
            }

            // y をタワーの現在位置に更新
            y = towerElement.centerY
            matrix.setToTranslation(x, y, 0f)
            mesh.transform(matrix)
            counter++
        } else {
            // Once counter reaches 15 the quad no longer follows the tower, and this update only
            // marks the effect for removal.
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)

        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        shaderManager.setUniformf("color_u",
                color.x, color.y, color.z,
                colorRate)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
