/*
 * Draws one additively blended light sprite that spirals in towards a fixed point and leaves
 * afterimages, then fades out and flags itself for deletion. update moves the mesh vertices in
 * place each frame and keeps x and y at the mesh centre, so draw only has to bind the shader,
 * texture, colour and alpha and render.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_afterimage
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_fusion(x: Float, y: Float, private val initAngle: Float, private var rotateSpeed: Float, private var radius: Float, val color: Vector3)
    : UseShaderEffect() {

    var x = x
    var y = y

    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, 64f, 64f)
    private val shaderManager = ShaderDrawManager.shaderManager
    private val texture = ResourceManager.getTexture("EFFECT_LIGHT")
    private val initX = x
    private val initY = y

    private var counter = 0
    /**
     * Opacity sent to the shader. Five steps of 0.2 raise it from 0 to 1 by counter 4, and it
     * falls only after the spiral ends.
     */
    private var alpha = 0f

    init {
        // The 64x64 quad is enlarged to 88x88 about its centre, which is the same 88/64 scale
        // handed to each afterimage.
        DisplayManager.meshScalingFixedPosition(mesh, x, y, 88f / 64f, 88f / 64f)
    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {
        if (counter < 5) {
            alpha += 0.2f
        } else if (counter < 55 && counter % 2 == 0) {
            // leave a trail of afterimages every other frame
            EffectManager.createEffect(EF_afterimage(x, y, 88f / 64f, counter * rotateSpeed, "EFFECT_LIGHT", color, 1f),
                    EffectManager.EffectLayer.TOP)
        }
        if (radius > 0f) {
            // spiral inwards towards the initial position
            val transMatrix = Matrix4()
            // Vertices are changed in place, so the quad is moved to the origin first, rotated
            // there by rotateSpeed about its own centre, and only then moved to the new point;
            // without the first translation it would swing around the screen origin.
            transMatrix.setToTranslation(-x, -y, 0f)
            mesh.transform(transMatrix)
            transMatrix.setToRotation(Vector3.Z, rotateSpeed)
            mesh.transform(transMatrix)
            // The position is recomputed from the start point, not accumulated: the angle grows by
            // rotateSpeed per update and radius shrinks by 5, so a radius of 100 reaches 0 after
            // 20 updates.
            x = initX + MathUtils.cosDeg(initAngle + rotateSpeed * counter) * radius
            y = initY + MathUtils.sinDeg(initAngle + rotateSpeed * counter) * radius
            radius -= 5f
            transMatrix.setToTranslation(x, y, 0f)
            mesh.transform(transMatrix)
        } else {
            // Starting from 1, the fade takes 16 updates at 0.066 each.
            alpha -= 0.066f
            if (alpha <= 0f) {
                alpha = 0f
                deleteFlag = true
            }
        }
        counter++
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        shaderManager.setUniformf("color_u", color.x, color.y, color.z, 1f)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
