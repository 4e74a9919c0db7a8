/*
 * Draws a smoke puff as a textured quad mesh through a named shader program; the puff fades in,
 * drifts, can grow, and then fades out. The constructor builds the mesh around (x, y), rotates it
 * by a random angle about that point and applies the starting scale. Each update moves the mesh
 * vertices and advances x and y by the same amount, so later scaling still pivots on the puff.
 * Draw picks blend factors and a shader from addFlag, then subFlag, then the default alpha mode;
 * dispose releases the mesh.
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
import com.thesecretpie.shader.ShaderManager

/**
 * 煙のエフェクト
 */
class EF_smoke( // 表示座標
    var x: Float,
    var y: Float, // 拡大率
    var scale: Float, // 拡大率の変化量
    private val expandRate: Float, // 移動量
    private val speedX: Float,
    private val speedY: Float, // アルファ値の変化時間
    private val appearTime: Int, // フェードアウトするまでの寿命
    private val timeLimit: Int, // 色合い
    val color: Vector3,
    private val addFlag: Boolean,
    private val subFlag: Boolean
) : UseShaderEffect() {
    private var counter = 0 // タイマー

    // 書く種設定
    private val img: Sprite

    //描画アルファ値
    private var alpha: Float

    // 頂点メッシュ
    private val mesh: Mesh

    // シェーダーマネージャ
    private val shaderManager: ShaderManager = ShaderDrawManager.shaderManager
    init {
        img = Sprite(ResourceManager.getTexture("SMOKE"))
        // With appearTime 0 there is no fade-in, so the puff starts fully opaque; otherwise it
        // starts invisible and update raises alpha by 1/appearTime per frame.
        this.alpha = if (this.appearTime == 0) 1.0f else 0f
        this.mesh = ShaderDrawManager.createQuadPolygon_PositionUV(
            this.x,
            this.y,
            img.getWidth(),
            img.getHeight()
        )
        // 煙をランダムに回転させる
        var matrix: Matrix4 = Matrix4()
        // The rotation matrix turns about the origin, so the mesh is moved so that (x, y) sits at
        // the origin, rotated, and then moved back.
        matrix.setToTranslation(-this.x, -y, 0f)
        mesh.transform(matrix)
        matrix.setToRotation(Vector3.Z, MathUtils.random(0f, 360f))
        mesh.transform(matrix)
        matrix.setToTranslation(this.x, this.y, 0f)
        mesh.transform(matrix)

        // 煙を拡大させる
        DisplayManager.meshScalingFixedPosition(
            this.mesh,
            this.x,
            this.y,
            this.scale,
            this.scale
        )
    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {
//        フェードアウト
        if (this.counter < 0 || this.appearTime < this.counter) {
            // Fade-out covers the six frames from timeLimit-5 to timeLimit at -0.2 each, with a
            // clamp at 0; for timeLimit 30, frames 25 to 29 take alpha 1 to about 0.
            if (this.timeLimit - 5 <= this.counter && this.timeLimit >= this.counter) {
                alpha -= 0.2f
                if (alpha < 0) alpha = 0f
            }
        } else {
//            フェードイン
            if (this.appearTime != 0) alpha += 1.0f / this.appearTime
        }
//        削除フラグを設定
        if (this.counter >= this.timeLimit) deleteFlag = true
//        煙を移動させる
        var matrix :Matrix4 = Matrix4()
        // The vertices are moved directly, and x and y are advanced below so the scale pivot stays
        // on the puff.
        matrix.setToTranslation(speedX, speedY, 0f)
        mesh.transform(matrix)

        x += speedX
        y += speedY

        // 煙を拡大させる
        if (this.expandRate > 1.0f) {
            // Growth compounds each frame; with expandRate 1.02, scale rises by a factor of about
            // 1.22 after 10 frames. Any rate of 1 or less leaves the size unchanged.
            scale *= this.expandRate
            DisplayManager.meshScalingFixedPosition(
                this.mesh,
                this.x,
                this.y,
                this.scale,
                this.scale
            )
        }

        // The counter is incremented last, so the frame in which counter equals timeLimit both
        // fades and sets deleteFlag.
        counter++
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        if (addFlag) {
            // addFlag is checked first, so it wins when both flags are set; ONE/ONE adds the full
            // source colour to the destination.
            Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
            shaderManager.begin("ADD")
        } else if (subFlag) {
            // The source is weighted by its alpha and added to the destination, which is left
            // unscaled.
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
            shaderManager.begin("SUB")
        } else {
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
            shaderManager.begin("ALPHA")
            // forward_alpha is set only for the ALPHA shader.
            shaderManager.setUniformf("forward_alpha", 0.5f)
        }
        shaderManager.setUniformMatrix(
            "projection_matrix",
            DisplayManager.batch.getProjectionMatrix()
        )

        shaderManager.setUniformTexture("texture", ResourceManager.getTexture("SMOKE"))
        shaderManager.setUniformf("alpha_u", alpha)
        shaderManager.setUniformf("color_u", color.x, color.y, color.z, 1f)
        // This must run between begin and end so that shaderManager.current is the program just
        // bound.
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        // Blending is switched off again so that later drawing does not inherit these blend
        // factors.
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }

}
