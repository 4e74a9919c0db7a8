package com.torvovan.gamemain

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.viewport.FitViewport

/**
 * The virtual 1920 x 1080 world (y up, origin bottom-left), scaled into the window by one viewport.
 * draw uses the world camera and drawUI the UI camera, both on the one shared batch.
 */
object DisplayManager {
    val width = 1920f
    val height = 1080f
    val batch = SpriteBatch()
    lateinit var camera: OrthographicCamera
    lateinit var uiCamera: OrthographicCamera
    private val viewport = FitViewport(width, height)
    // Scene2d actors (the title start button, the config pinches) are hit through this Stage.
    private val stage = Stage(viewport, batch)
    val eventRoot: Group = stage.root

    init {
        createCamera()
        createUICamera()
        updateViewport(Gdx.graphics.width, Gdx.graphics.height)
        Gdx.input.inputProcessor = stage
    }

    fun createCamera() {
        camera = OrthographicCamera(width, height)
        camera.position.set(width * 0.5f, height * 0.5f, 0f)
    }

    fun createUICamera() {
        uiCamera = OrthographicCamera(width, height)
        uiCamera.position.set(width * 0.5f, height * 0.5f, 0f)
    }

    fun updateViewport(width: Int, height: Int) {
        viewport.update(width, height, true)
    }

    fun draw(block: () -> Unit) = drawWith(camera, block)

    fun drawUI(block: () -> Unit) = drawWith(uiCamera, block)

    // The camera's matrix stays on the batch, so shader effects can pass batch.projectionMatrix.
    private fun drawWith(target: OrthographicCamera, block: () -> Unit) {
        target.update()
        batch.projectionMatrix = target.combined
        batch.begin()
        block()
        batch.end()
    }

    fun calcTouchPosition(): Vector3 =
        viewport.unproject(Vector3(Gdx.input.x.toFloat(), Gdx.input.y.toFloat(), 0f))

    fun checkTouchPositionInnerImg(img: Sprite): Boolean {
        val p = calcTouchPosition()
        return img.boundingRectangle.contains(p.x, p.y)
    }

    // The bounds are in the order left, right, top, bottom.
    fun checkTouchPositionInnerRange(left: Float, right: Float, top: Float, bottom: Float): Boolean {
        val p = calcTouchPosition()
        return p.x in left..right && p.y in bottom..top
    }

    fun movePositionScreenCentor(img: Sprite) {
        img.setPosition((width - img.width) * 0.5f, (height - img.height) * 0.5f)
    }

    fun movePositionScreenCentor(img: Image) {
        img.setPosition((width - img.width) * 0.5f, (height - img.height) * 0.5f)
    }

    // Scales the mesh vertices about (x, y), which stays fixed.
    fun meshScalingFixedPosition(mesh: Mesh, x: Float, y: Float, scaleX: Float, scaleY: Float) {
        mesh.transform(Matrix4().setToTranslation(x, y, 0f).scale(scaleX, scaleY, 1f).translate(-x, -y, 0f))
    }

    // Copies the current frame into the window-sized target texture.
    fun getScreenTexture(target: Texture) {
        target.bind()
        Gdx.gl.glCopyTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, 0, 0, target.width, target.height)
    }

    fun release() {
        stage.dispose()
        batch.dispose()
    }
}
