/*
 * Shows the GUARD_EFFECT texture as an additive overlay on a fixed quad, fading it in, holding it
 * and fading it out before asking for removal, all timed by a frame counter in update.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_guard_effect(val x: Float, val y: Float) : UseShaderEffect() {

    /**
     * The sprite is read only for the texture's width and height when the mesh is sized.
     */
    private val img = Sprite(ResourceManager.getTexture("GUARD_EFFECT"))
    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, img.width, img.height)
    private val shaderManager = ShaderDrawManager.shaderManager

    private var alpha = 0f
    private var counter = 0


    override fun dispose() {
        mesh.dispose()
    }

    /**
     * Counter 0 to 4 raises alpha to 1, 5 to 34 holds it, 35 to 44 lowers it in ten steps back to
     * about 0, and the deletion flag is set on the 46th update.
     */
    override fun update() {
        // fade in, hold, fade out, then remove
        when (counter) {
            in 0..4 -> alpha += 0.2f
            in 35..44 -> alpha -= 0.1f
            45 -> deleteFlag = true
        }
        counter++
    }

    override fun draw() {
        // With GL_ONE, GL_ONE blending, the drawn pixels are added to what is already on screen.
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture("GUARD_EFFECT"))
        shaderManager.setUniformf("color_u", 0f, 0f, 0f, 0f)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
