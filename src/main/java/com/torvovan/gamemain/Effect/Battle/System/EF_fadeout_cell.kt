/*
 * Shatters the current screen image into triangular cells and then spins the view away, as a timed
 * battle effect driven by the frame counter in update. The constructor triangulates random points
 * and builds, for each triangle, a moving mesh, a static copy, and entries in parallel arrays for
 * direction, center, rotation rates and speed. update moves the cell meshes in place over counters
 * 0 to 4 and 61 to 119, releases them at 120, zooms and rotates the UI camera from 121 to 209, and
 * sets deleteFlag at 210. draw layers the captured screen, then the static copies in black, then
 * the moving cells textured with the same capture.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.MathUtilities.DelaunayTriangulationEngine
import com.torvovan.gamemain.MathUtilities.Point
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array

class EF_fadeout_cell : UseShaderEffect() {

    /**
     * Incremented once at the end of every update, and every phase of the effect is chosen from
     * it.
     */
    private var counter = 0

    /**
     * Grows by rotateAcceleration on each frame from 121 to 209 and scales the camera spin.
     */
    private var rotateSpeed = 0f

    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(
            DisplayManager.width * 0.5f,
            DisplayManager.height * 0.5f,
            DisplayManager.width,
            DisplayManager.height * 1.07f
    )

    /**
     * Passed to getScreenTexture at the start of every draw, then used as the texture of both the
     * full-screen quad and each moving cell.
     */
    private var screenShot = Texture(Gdx.graphics.width, Gdx.graphics.height, Pixmap.Format.RGB888)

    private val shaderManager = ShaderDrawManager.shaderManager

    /**
     * The constructor fills all nine arrays together, one entry per triangle, so index i refers to
     * the same cell in each array.
     */
    private val dividedPolygons = Array<Mesh>()
    /**
     * Built from the same vertices as dividedPolygons but never transformed, so they stay where
     * the cells started and are drawn in black beneath them.
     */
    private val shadowPolygons = Array<Mesh>()
    private val moveAngles = Array<Float>()
    /**
     * Tracks each cell's current center, because the mesh only stores moved vertices and the
     * rotations in update must turn about this point.
     */
    private val centerXArray = Array<Float>()
    private val centerYArray = Array<Float>()
    private val rotateXArray = Array<Float>()
    private val rotateYArray = Array<Float>()
    private val rotateZArray = Array<Float>()
    private val speedArray = Array<Float>()

    private val initSpeed = 10f
    /**
     * The outward step for counters 0 to 4, recomputed after each step.
     */
    private var speed = initSpeed
    private val rotateAcceleration = 0.005f

    private val delaunayTriangulationEngine: DelaunayTriangulationEngine

    init {
        // Random points over the whole screen plus points biased toward each corner region
        val point_array = Array<Point>()
        // Twelve rounds of five points give 60 input points, and the last four points of each
        // round fall into the four regions that 10% of the width and height split the screen into,
        // so each region gets 12 points.
        for (i in 0 until 12) {
            val x1 = MathUtils.random(0f, DisplayManager.width)
            val y1 = MathUtils.random(0f, DisplayManager.height)
            point_array.add(Point(x1, y1))
            val x2 = MathUtils.random(0f, DisplayManager.width * 0.1f)
            val y2 = MathUtils.random(0f, DisplayManager.height * 0.1f)
            point_array.add(Point(x2, y2))
            val x3 = MathUtils.random(DisplayManager.width * 0.1f, DisplayManager.width)
            val y3 = MathUtils.random(0f, DisplayManager.height * 0.1f)
            point_array.add(Point(x3, y3))
            val x4 = MathUtils.random(0f, DisplayManager.width * 0.1f)
            val y4 = MathUtils.random(DisplayManager.height * 0.1f, DisplayManager.height)
            point_array.add(Point(x4, y4))
            val x5 = MathUtils.random(DisplayManager.width * 0.1f, DisplayManager.width)
            val y5 = MathUtils.random(DisplayManager.height * 0.1f, DisplayManager.height)
            point_array.add(Point(x5, y5))
        }
        delaunayTriangulationEngine = DelaunayTriangulationEngine(point_array)

        val vertex_array = Array<Vector2>()
        // vertex_array is cleared after each triangle, so each mesh is built from exactly three
        // vertices.
        for (elem in delaunayTriangulationEngine.triangles) {

            vertex_array.add(Vector2(elem.vertex1.x, elem.vertex1.y))
            vertex_array.add(Vector2(elem.vertex2.x, elem.vertex2.y))
            vertex_array.add(Vector2(elem.vertex3.x, elem.vertex3.y))
            dividedPolygons.add(ShaderDrawManager.createTriPolygon_PositionUV(vertex_array))
            shadowPolygons.add(ShaderDrawManager.createTriPolygon_PositionUV(vertex_array))
            // The angle in radians from the screen center to the triangle's center, so each cell
            // moves straight away from the middle.
            moveAngles.add(Math.atan2((elem.center.y - DisplayManager.height * 0.5f).toDouble(), (elem.center.x - DisplayManager.width * 0.5f).toDouble()).toFloat())
            centerXArray.add(elem.center.x)
            centerYArray.add(elem.center.y)

            vertex_array.clear()
            // Rotation per frame in degrees about each axis, from -5 to 5, used only while the
            // cells fly apart.
            rotateXArray.add(MathUtils.random(-5f, 5f))
            rotateYArray.add(MathUtils.random(-5f, 5f))
            rotateZArray.add(MathUtils.random(-5f, 5f))
            speedArray.add(MathUtils.random(30f, 40f))
        }
    }

    /**
     * dividedPolygons are released by update at counter 120, not here.
     */
    override fun dispose() {
        mesh.dispose()
        screenShot.dispose()
        for (elem in shadowPolygons) {
            elem.dispose()
        }
    }

    override fun update() {
        when (counter) {
            // Short outward push of all cells, slowing down
            in 0..4 -> {
                for ((i, elem) in dividedPolygons.withIndex()) {
                    val angle = moveAngles[i]
                    val add_x = MathUtils.cos(angle) * speed
                    val add_y = MathUtils.sin(angle) * speed
                    val matrix = Matrix4()
                    centerXArray[i] += add_x
                    centerYArray[i] += add_y
                    // Mesh.transform rewrites the stored vertices, so these translations add up
                    // across frames.
                    matrix.setToTranslation(add_x, add_y, 0f)
                    elem.transform(matrix)
                }
                // The formula is 10 - 10·sin(counter·18°), so the five pushes are 10, 10, 6.91,
                // 4.12 and 1.91, slowing the cells to rest.
                speed = initSpeed - initSpeed * MathUtils.sinDeg(counter * 18f)

            }
            60 -> {
                // Counters 5 to 59 match no branch, so the cells hold still until this sound
                // plays.
                ResourceManager.playSE("GLASS_BREAK")
            }
            // Cells fly apart, each rotating around its own center
            in 61..119 -> {
                for ((i, elem) in dividedPolygons.withIndex()) {
                    val angle = moveAngles[i]
                    val add_x = MathUtils.cos(angle) * speedArray[i]
                    val add_y = MathUtils.sin(angle) * speedArray[i]
                    val matrix = Matrix4()
                    // Because vertices are changed in place, turning a cell about its own center
                    // means moving that center to the origin, rotating, and then moving it back
                    // plus this frame's step.
                    matrix.setToTranslation(-centerXArray[i], -centerYArray[i], 0f)
                    elem.transform(matrix)
                    matrix.setToRotation(Vector3.X, rotateXArray[i])
                    elem.transform(matrix)
                    matrix.setToRotation(Vector3.Y, rotateYArray[i])
                    elem.transform(matrix)
                    matrix.setToRotation(Vector3.Z, rotateZArray[i])
                    elem.transform(matrix)
                    matrix.setToTranslation(centerXArray[i] + add_x, centerYArray[i] + add_y, 0f)
                    elem.transform(matrix)
                    // The tracked center has to follow the mesh, or the next frame would rotate
                    // about an old point.
                    centerXArray[i] += add_x
                    centerYArray[i] += add_y
                }
            }
            120 -> {
                for (elem in dividedPolygons) {
                    elem.dispose()
                }
            }
            // Zoom and spin the UI camera
            in 121..209 -> {
                val ui_camera = DisplayManager.uiCamera
                // Zoom is 1 - sin((counter-120)°), so it is about 0.983 at 121, 0.5 at 150 and
                // near 0.0002 at 209.
                ui_camera.zoom = 1f - 1f * MathUtils.sinDeg(counter - 120f)
                rotateSpeed += rotateAcceleration
                // rotate adds to the camera's current angle, and both factors grow, so the spin
                // speeds up: the step is 0.005 at 121 and 89 × 0.445 ≈ 39.6 at 209.
                ui_camera.rotate((counter - 120f) * rotateSpeed)
            }
            210 -> {
                deleteFlag = true
            }
        }
        counter++
    }

    override fun draw() {
        DisplayManager.getScreenTexture(screenShot)
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        shaderManager.begin("INVERSE_Y")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", screenShot)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        // The black copies are drawn before the moving cells, so the cells lie over the holes they
        // leave.
        for (elem in shadowPolygons) {
            shaderManager.begin("NORMAL")
            shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
            shaderManager.setUniformTexture("texture", ResourceManager.getTexture("BLACK"))
            elem.render(shaderManager.current, GL20.GL_TRIANGLES)
            shaderManager.end()
        }
        // Rendering stops at counter 120, no later than the branch in update that disposes these
        // meshes.
        if (counter < 120) {
            for (elem in dividedPolygons) {
                shaderManager.begin("NORMAL")
                shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
                shaderManager.setUniformTexture("texture", screenShot)
                elem.render(shaderManager.current, GL20.GL_TRIANGLES)
                shaderManager.end()
            }
        }
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
