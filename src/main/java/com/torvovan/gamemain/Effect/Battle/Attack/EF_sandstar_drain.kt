/*
 * Animates one randomly tinted, spinning light particle. It drifts out from its spawn point and
 * slows to a stop until the parent action sets absorbFlag. After that it flies towards a point
 * below the parent's executor and flags itself for deletion once within 50 pixels. update rebuilds
 * the mesh position from x and y every frame, and draw renders it additively with the random tint.
 */
package com.torvovan.gamemain.Effect.Battle.Attack

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_SandstarDrain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_sandstar_drain(val parent: Action_SandstarDrain, x: Float, y: Float) : UseShaderEffect() {

    var x = x
    var y = y
    private var speed = MathUtils.random(2f, 7f)
    private val acceleration = -0.1f
    /**
     * This holds a heading in degrees while the particle drifts; the absorb branch overwrites it
     * with a value in radians.
     */
    private var angle = MathUtils.random(0f, 360f)
    private var ownAngle = angle
    private val rotateSpeed = MathUtils.random(-20f, 20f)
    /**
     * Each tint channel is drawn from 0 to 1 and stays fixed for the particle's lifetime.
     */
    private val r = MathUtils.random(0f, 1f)
    private val g = MathUtils.random(0f, 1f)
    private val b = MathUtils.random(0f, 1f)

    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, 64f, 64f)
    private val shaderManager = ShaderDrawManager.shaderManager
    private val texture = ResourceManager.getTexture("EFFECT_LIGHT")

    private var alpha = 0f
    private var counter = 0
    private var absorbCounter = 0


    init {
        // A factor of 1 on both axes leaves the 64x64 size unchanged.
        DisplayManager.meshScalingFixedPosition(mesh, x, y, 64f / 64f, 64f / 64f)
    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {
        // counter advances only in the drifting branch, so this five-step fade-in is timed by
        // drifting updates.
        if (counter < 5) {
            alpha += 0.2f
        }
        val transMatrix = Matrix4()
        // The quad is moved to the origin so it spins about its own centre by rotateSpeed, and it
        // is placed at the new x and y at the end of update.
        transMatrix.setToTranslation(-x, -y, 0f)
        mesh.transform(transMatrix)
        ownAngle += rotateSpeed
        transMatrix.setToRotation(Vector3.Z, rotateSpeed)
        mesh.transform(transMatrix)

        if (parent.absorbFlag) {
            // fly towards the executor and vanish when close enough
            val executor = parent.executor
            if (absorbCounter == 0) {
                // The heading is taken once, on the first absorbing update, as an atan2 angle in
                // radians to a point 128 pixels below the executor. Later updates keep this
                // heading, so the particle does not follow an executor that moves.
                angle = MathUtils.atan2(executor.y - 128f - y, executor.x - x)
            }

            // acceleration times -4 adds 0.4 per update, so a particle that had stopped moves 4.4
            // pixels per update after 11 updates.
            speed += acceleration * -4f
            x += MathUtils.cos(angle) * speed
            y += MathUtils.sin(angle) * speed

            val distance = Math.hypot((executor.x - x).toDouble(), (executor.y - 128f - y).toDouble())

            // The distance test uses the same point 128 pixels below the executor.
            if (distance < 50) {
                deleteFlag = true
            }

            absorbCounter++
        } else {
            if (speed > 0f) {
                x += MathUtils.cosDeg(angle) * speed
                y += MathUtils.sinDeg(angle) * speed
                // Losing 0.1 per update, a start speed of 5 stops after 50 updates, having covered
                // about 127 pixels.
                speed += acceleration
                if (speed < 0f) {
                    speed = 0f
                }
            }
            counter++
        }


        transMatrix.setToTranslation(x, y, 0f)
        mesh.transform(transMatrix)
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        shaderManager.setUniformf("color_u", r, g, b, 1f)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
