/*
 * Runs a full-screen ring distortion for 180 frames. Each draw copies the current screen into a
 * texture of the window's pixel size and renders it back through the RING_DISTORTION shader, with
 * a wave strength that rises and then falls.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture

class EF_ring_distortion : UseShaderEffect() {

    private var counter = 0
    /**
     * The quad is centred on the display and made 7% taller than it.
     */
    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(DisplayManager.width * 0.5f, DisplayManager.height * 0.5f, DisplayManager.width, DisplayManager.height * 1.07f)
    private val shaderManager = ShaderDrawManager.shaderManager
    private val texture = Texture(Gdx.graphics.width, Gdx.graphics.height, Pixmap.Format.RGB888)

    override fun dispose() {
        mesh.dispose()
        texture.dispose()
    }

    override fun update() {
        if (counter < 180) {
            counter++
        } else {
            // This is set on the 181st update, once counter has reached 180.
            deleteFlag = true
        }
    }

    override fun draw() {
        // distort a copy of the current screen
        DisplayManager.getScreenTexture(texture)
        shaderManager.begin("RING_DISTORTION")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        // The strength follows a triangle over the counter: 0 at counter 0, 180 at 90, 90 at 135
        // and back to 0 at 180.
        val waveScale = if (counter < 90) {
            counter * 2f
        } else {
            (90 - (counter - 90)) * 2f
        }
        shaderManager.setUniformf("wave_scale_u", waveScale)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
    }
}
