/*
 * Renders a textured quad through the TITLE_COLORED shader with alpha blending, passing two alpha
 * values as uniforms. During the first 15 updates alpha_before rises while the mesh is shifted
 * each frame; from waitTime-1, alpha_after rises over about 60 updates. The quad is scaled by 1.25
 * around x, y at construction, and dispose releases the mesh.
 */
package com.torvovan.gamemain.Effect.Title.First

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4

class EF_title_character(
    val texture_key: String,
    x: Float,
    y: Float,
    val width: Float,
    val height: Float,
    val waitTime: Int
) : UseShaderEffect() {
    private var counter = 0
    private var alphaAfter = 0f
    private var alphaBefore = 0f
    private val mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, width, height)
    private val shaderManager = ShaderDrawManager.shaderManager

    init {
        DisplayManager.meshScalingFixedPosition(mesh, x, y, 1.25f, 1.25f)
    }

    override fun dispose() {
        mesh.dispose()
    }

    override fun update() {
        if(counter < 15) { // 0.25秒間(0~1の直前まで)
            alphaBefore += 0.06666f
            // Translations accumulate on the mesh: the offsets run from -10 at counter 0 to about
            // -1 at counter 14, for a total shift of about -100 in y.
            val add_y = (-10f * MathUtils.sinDeg(90f + counter * 6f))
            val moveMatrix = Matrix4()
            moveMatrix.setToTranslation(0f, add_y, 0f)
            mesh.transform(moveMatrix)
        } else {
            // Counter stops at waitTime+60, so this runs for counters waitTime-1 through
            // waitTime+59, which is 61 steps, ending alphaAfter near 1.016 when waitTime is at
            // least 16.
            if(waitTime - 1 <= counter && waitTime + 59 >= counter) { // waitTime経過後、1秒間かけて変化
                alphaAfter += 0.01666f
            }
        }
        if(counter < waitTime + 60) counter++
    }

    override fun draw() {
        // ブレンド有効化
        Gdx.gl.glEnable(GL20.GL_BLEND)
        // αブレンドの関数を設定(関数を設定しないとアルファ等の透明関連が出力に出ない)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

        shaderManager.begin("TITLE_COLORED")

        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(texture_key))
        shaderManager.setUniformf("alpha_before", alphaBefore)
        shaderManager.setUniformf("alpha_after", alphaAfter)

        // 描画
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)

        shaderManager.end()
        // ブレンド無効化
        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
