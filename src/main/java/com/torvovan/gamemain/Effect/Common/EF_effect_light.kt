/*
 * Draws a small light that drifts in a straight line at a random speed, spins at a random rate,
 * fades in over appearTime frames and fades out until timeLimit, then removes itself. Speeds, spin
 * and, unless r is given, the colour are fixed at construction. Each update changes alpha, then
 * rotates the 64 by 64 quad about its current centre and moves it, keeping x and y equal to that
 * centre. Draw adds the light onto the scene with the ADD shader.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3

class EF_effect_light(
        // エフェクト位置
        var x: Float,
        var y: Float,

        // ランダムに動かす最大スピード
        max_speed: Float,

        // ランダムに回転させる最大回転度数
        max_rotate_speed: Float,

        // フェードイン開始からフェードイン完了までのフレーム数
        private val appearTime: Int,

        // エフェクトが消えるまでの総フレーム数
        // appearTime より大きい数字しか使えない
        private val timeLimit: Int,

        // r g b の色指定
        // r が0以上なら色が指定されていると判断
        // 0未満ならランダムで色付け
        var r: Float = -1f,
        var g: Float = -1f,
        var b: Float = -1f): UseShaderEffect() {

    private var alpha = 0f
    private var counter = 0
    private val speedX = MathUtils.random(-max_speed, max_speed)
    private val speedY = MathUtils.random(-max_speed, max_speed)
    private val rotateSpeed = MathUtils.random(-max_rotate_speed, max_rotate_speed)
    /**
     * Both steps need appearTime > 0 and timeLimit > appearTime to be finite. For example,
     * appearTime 10 and timeLimit 30 give +0.1 per frame up to 1.0, then -0.05 per frame back to
     * 0.
     */
    private val subStart = 1f / appearTime
    private val subEnd = 1f / (timeLimit - appearTime)
    private val mesh: Mesh
    private val shaderManager = ShaderDrawManager.shaderManager
    private val texture = ResourceManager.getTexture("EFFECT_LIGHT")

    init {
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, 64f, 64f)
        // r値が０未満なら色を指定していないので色をランダムで設定
        if (r < 0f) {
            r = MathUtils.random(0f, 1f)
            g = MathUtils.random(0f, 1f)
            b = MathUtils.random(0f, 1f)
        }

    }

    override fun dispose(){
        mesh.dispose()
    }

    override fun update() {
        // フェードイン中かフェードアウト中かでアルファ値を加算、減算
        if (counter < appearTime) {
            alpha += subStart
        } else if (counter < timeLimit) {
            alpha -= subEnd
        }
        // 縦横への移動で斜めの動きを表現
        val matrix = Matrix4()
        // XY分ずらして原点へ移動
        matrix.setToTranslation(-x, -y, 0f)
        mesh.transform(matrix)

        // 回転行列を求めて適用
        matrix.setToRotation(Vector3.Z, rotateSpeed)
        mesh.transform(matrix)

        // 移動後の位置へ戻す
        matrix.setToTranslation(x + speedX, y + speedY, 0f)
        mesh.transform(matrix)
        x += speedX
        y += speedY
        counter++

        // タイムリミットに達したので削除
        if (counter == timeLimit) {
            deleteFlag = true
        }
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND) // 透過の有効
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)

        shaderManager.begin("ADD")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", texture)
        shaderManager.setUniformf("color_u", r, g, b, 1f)
        shaderManager.setUniformf("alpha_u", alpha)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND) // 透過の無効
    }
}
