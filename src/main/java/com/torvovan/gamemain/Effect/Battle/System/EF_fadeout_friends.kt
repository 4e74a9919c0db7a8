/*
 * Radially blurs the screen for 120 frames and then flags itself for deletion: update counts up to
 * 120 and sets deleteFlag on the next call, and draw uses the counter to strengthen the blur.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture

class EF_fadeout_friends : UseShaderEffect() {

    private var counter = 0

    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(
            DisplayManager.width * 0.5f,
            DisplayManager.height * 0.5f,
            DisplayManager.width,
            DisplayManager.height * 1.07f
    )

    private val shaderManager = ShaderDrawManager.shaderManager

    private val texture = Texture(Gdx.graphics.width, Gdx.graphics.height, Pixmap.Format.RGB888)

    override fun dispose() {
        mesh.dispose()
        texture.dispose()
    }

    override fun update() {
        if (counter < 120) {
            counter++
        }else {
            deleteFlag = true
        }
    }

    override fun draw() {
        // There are three passes, each calling getScreenTexture again before it draws.
        // uniform_scale is 0 on the first pass, and at counter 120 the scales are 0, 3.12 and
        // 6.24, with intensity 1.6.
        for (i in 0..2) {
            DisplayManager.getScreenTexture(texture)
            shaderManager.begin("RADIAL_BLUR")
            shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
            shaderManager.setUniformTexture("texture", texture)
            shaderManager.setUniformf("uniform_scale", 0.026f * counter * i)
            shaderManager.setUniformf("intensity", 1f + 0.005f * counter)
            mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
            shaderManager.end()
        }
    }
}
