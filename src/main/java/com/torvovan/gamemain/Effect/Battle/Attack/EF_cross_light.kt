/*
 * Draws a flash of light at (x, y) as a mesh quad that starts as a thin vertical sliver. Over 15
 * updates it stretches sideways while flattening, and it is rendered additively through the ADD
 * shader. Each transform rewrites the mesh's vertices in place, so the scales compound from call
 * to call, and dispose frees the mesh.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Matrix4

class EF_cross_light(var x:Float,var y:Float) : UseShaderEffect(){
    private var counter = 0
    private val mesh:Mesh
    private val shaderManager = ShaderDrawManager.shaderManager
    private val texture = ResourceManager.getTexture("CROSS_LIGHT")

    init{
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x,y,50f,50f)

        val matrix = Matrix4()
        //位置合わせ
        matrix.setToTranslation(-x,-y,0f)
        mesh.transform(matrix)
        //拡縮
        matrix.setToScaling(0.01f,3f,1f)
        mesh.transform(matrix)

        matrix.setToTranslation(x,y,0f)
        mesh.transform(matrix)
    }

    override fun dispose() {
        mesh.dispose()
    }
    
    override fun update() {
        if(counter < 15) {
            val matrix = Matrix4()
            // x and y are the centre of every scaling step, so they must stay where the mesh was
            // built.
            matrix.setToTranslation(-x, -y, 0f)
            mesh.transform(matrix)
            // After 15 calls the width has grown by 1.5^15 (about 438) to roughly 219, and the
            // height has shrunk by 0.9^15 (about 0.21) to roughly 31.
            matrix.setToScaling(1.5f, 0.9f, 1f)
            mesh.transform(matrix)
            matrix.setToTranslation(x, y, 0f)
            mesh.transform(matrix)
            counter++
        }else deleteFlag = true
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)

        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        shaderManager.setUniformf("color_u", 1f,1f,0f,1f)
        shaderManager.setUniformf("alpha_u", 1f)

        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)

        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
