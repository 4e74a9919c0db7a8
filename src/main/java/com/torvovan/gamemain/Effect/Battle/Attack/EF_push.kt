/*
 * Draws a textured quad with additive blending. The quad is scaled, rotated and placed once when
 * built, then for 15 updates grows by a constant factor and rises each frame, and it is flagged
 * for deletion on the next update. Every transform is stored in the mesh vertices, so each step
 * must move the quad to the origin, apply the change and move it back to the tracked x and y.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_push(x: Float, y: Float, scaleX: Float, scaleY: Float, private val mulScaleX: Float, private val mulScaleY: Float, private val speed: Float,
              val angle: Float, private val textureKey: String) : UseShaderEffect() {

    var x = x
    var y = y

    private val img = Sprite(ResourceManager.getTexture(textureKey))
    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, img.width, img.height)
    private val shaderManager = ShaderDrawManager.shaderManager

    private var counter = 0

    init {
        val transMatrix = Matrix4()
        // The order is translate to origin, scale, rotate, translate back, so the initial scale
        // acts along the texture's own axes before the angle is applied.
        transMatrix.setToTranslation(-x, -y, 0f)
        mesh.transform(transMatrix)
        transMatrix.setToScaling(scaleX, scaleY, 1f)
        mesh.transform(transMatrix)
        transMatrix.setToRotation(Vector3.Z, angle)
        mesh.transform(transMatrix)
        transMatrix.setToTranslation(x, y, 0f)
        mesh.transform(transMatrix)
    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {
        if (counter < 15) {
            var transMatrix = Matrix4()
            transMatrix.setToTranslation(-x, -y, 0f)
            mesh.transform(transMatrix)
            // This scaling works on the already rotated vertices, so it stretches along screen
            // axes. The factors compound: a mulScaleX of 1.1 makes the quad about 4.18 times wider
            // after 15 updates.
            transMatrix.setToScaling(mulScaleX, mulScaleY, 1f)
            mesh.transform(transMatrix)
            // Only y moves, by speed per update, whatever the angle.
            this.y += speed
            transMatrix = Matrix4()
            transMatrix.setToTranslation(x, y, 0f)
            mesh.transform(transMatrix)

            counter++
        } else {
            // This is reached on the 16th update.
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        shaderManager.setUniformf("color_u", 1f, 1f, 1f, 0f)
        shaderManager.setUniformf("alpha_u", 1f)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
