/*
 * Draws one day's mark on the login calendar: a textured quad turned by a random angle of up to 30
 * degrees either way around its centre and scaled to a starting size. Stamped marks start
 * invisible. The shared companion counter staggers them, so each drawn stamped mark begins 30
 * frames after the one created before it. Over 16 update frames the mark then fades in while
 * shrinking toward its centre, and it plays the stamp sound on the last of those frames. Marks
 * flagged not to draw still poll their delete condition but render nothing.
 */
package com.torvovan.gamemain.Effect.Title.ModeSelect

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_login_mark(
        val x:Float,
        val y:Float,
        private val stampFlag:Boolean,
        private val notDrawFlag:Boolean,
        private val deleteCondition:()->Boolean
) : NormalUIEffect() {

    private var counter = 0
    private val texture = ResourceManager.getTexture("FRIENDS_MARK")
    /**
     * The mesh is built at absolute screen coordinates, so each later rotation or scaling is
     * wrapped in a move to the origin and back.
     */
    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, texture.width.toFloat(), texture.height.toFloat())
    private val shaderManager = ShaderDrawManager.shaderManager
    /**
     * Snapshot taken before init adds to the shared value, so this mark starts only after earlier
     * stamped marks have had their 30 frames each.
     */
    private var privateWaitTime = waitTime
    private var alpha = if(stampFlag) 0f else 1f
    /**
     * Stamped marks start larger and shrink in; held marks show at once at the small size.
     */
    private var scale = if(stampFlag) 0.4f else 0.18f

    init{
        val matrix = Matrix4()
        matrix.setToTranslation(-x, -y, 0f)
        mesh.transform(matrix)
        matrix.setToRotation(Vector3.Z, MathUtils.random(-30f, 30f))
        mesh.transform(matrix)
        matrix.setToTranslation(x, y, 0f)
        mesh.transform(matrix)

        DisplayManager.meshScalingFixedPosition(mesh, x, y, scale, scale)

        // スタンプ期間中かつ、描画する場合のみ
        if(stampFlag && !notDrawFlag){
            waitTime += 30
        }
    }

    companion object {

        /**
         * Shared by every instance and handed to the next mark as its start frame.
         */
        var waitTime = 0

    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {

        if(stampFlag && !notDrawFlag){

            // The window runs from privateWaitTime to privateWaitTime+15, which is 16 frames.
            // Alpha grows by about 16 × 0.066 ≈ 1.06, and size by 0.95^16 ≈ 0.44, so a mark that
            // starts at 0.4 ends near 0.18, the size of an unstamped mark.
            if(privateWaitTime <= counter && (privateWaitTime + 15) >= counter){
                alpha += 0.066f
                val matrix = Matrix4()
                matrix.setToTranslation(-x, -y, 0f)
                mesh.transform(matrix)
                matrix.setToScaling(0.95f, 0.95f, 1f)
                mesh.transform(matrix)
                matrix.setToTranslation(x, y, 0f)
                mesh.transform(matrix)
            }

            if(counter == privateWaitTime + 15){
                ResourceManager.playSE("STAMP")
            }

            counter++
        }

        // Checked every frame, even for marks that are not drawn.
        if(deleteCondition()) deleteFlag = true

    }

    override fun draw() {

        if(!notDrawFlag) {
            Gdx.gl.glEnable(GL20.GL_BLEND)
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
            shaderManager.begin("SINGLE_COLOR")

            shaderManager.setUniformf("stencil_color", 0f, 0f, 0f, 1f)
            shaderManager.setUniformf("tex_alpha", alpha)

            // Stamped marks get a tex_color_rate of 1 and held marks 0.5; what the rate does is up
            // to the SINGLE_COLOR shader.
            if(stampFlag){
                shaderManager.setUniformf("tex_color_rate", 1f)
            }
            else{
                shaderManager.setUniformf("tex_color_rate", 0.5f)
            }

            shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
            shaderManager.setUniformTexture("texture", texture)
            mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
            shaderManager.end()
            Gdx.gl.glDisable(GL20.GL_BLEND)
        }
    }
}
