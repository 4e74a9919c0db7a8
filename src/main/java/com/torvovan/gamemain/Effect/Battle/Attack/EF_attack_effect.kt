/*
 * Shows a hit flash at (x, y). The init block builds a quad mesh the size of the ATTACK_EFFECT
 * texture, turns it by a random angle about (x, y), then scales it about the same point. update
 * fades it out and then flags it for removal. draw renders the mesh through the ADD shader with
 * additive blending, and dispose frees the mesh this effect owns.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_attack_effect(val x:Float,val y:Float,scale:Float) :UseShaderEffect(){

    private var counter = 0
    /**
     * The sprite is only read for the texture's width and height when the mesh is built.
     */
    private val img = Sprite(ResourceManager.getTexture("ATTACK_EFFECT"))
    private var alpha = 1f
    private val mesh :Mesh

    private val shaderManager = ShaderDrawManager.shaderManager

    init {
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x,y,img.width,img.height)

        // Moving to the origin, rotating, and moving back turns the mesh about (x, y) rather than
        // about the world origin.
        val matrix = Matrix4()
        //位置合わせ
        matrix.setToTranslation(-x,-y,0f)
        mesh.transform(matrix)
        //回転
        matrix.setToRotation(Vector3.Z,MathUtils.random(0f,360f))
        mesh.transform(matrix)

        matrix.setToTranslation(x,y,0f)
        mesh.transform(matrix)

        DisplayManager.meshScalingFixedPosition(mesh,x,y,scale,scale)
    }

    override fun dispose() {
        mesh.dispose()
    }
    
    override fun update() {

        if(counter < 15){
            // Fifteen steps of 0.066 take alpha from 1 to about 0.01, and the sixteenth call sets
            // deleteFlag instead.
            alpha -= 0.066f
            counter ++
        } else{
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        // ONE, ONE adds the source color to what is already drawn, so overlapping flashes
        // brighten.
        Gdx.gl.glBlendFunc(GL20.GL_ONE,GL20.GL_ONE)

        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix",DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture",ResourceManager.getTexture("ATTACK_EFFECT"))
        shaderManager.setUniformf("color_u",0f,0f,0f,0f)
        shaderManager.setUniformf("alpha_u",alpha)

        mesh.render(shaderManager.current,GL20.GL_TRIANGLES)

        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
