/*
 * Draws a solid-coloured quad centred on (x, y) that grows from a speck over 90 frames. It then
 * switches the game to nextScreen, if one is given, and removes itself one update later. Update
 * runs a counter-driven sequence: growth for counts 0 to 89, the screen change at 90 and
 * deleteFlag at 91. Draw fills the quad with color through the SINGLE_COLOR shader, using normal
 * alpha blending.
 */
package com.torvovan.gamemain.Effect.Common

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Vector3

class EF_change_scene_fadeout(
        // 画面遷移に使うゲームクラスのインスタンス
        val parent: GameMain,

        // 画面を遷移させるなら、遷移先のスクリーン
        // 遷移させないなら、nullを指定
        private val nextScreen: ScreenEx?,

        // エフェクトのテクスチャのキー
        private val textureKey: String,

        // エフェクトの中心座標
        var x: Float,
        var y: Float,

        // エフェクトの幅と高さ
        val width: Float,
        val height: Float,

        // エフェクトの背景色
        val color: Vector3
) : UseShaderEffect() {

    private var counter = 0
    private val mesh: Mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, width, height)
    private val shaderManager = ShaderDrawManager.shaderManager

    init {
        // フェードアウトの演出のため初めは縮めておく
        DisplayManager.meshScalingFixedPosition(mesh, x, y, 0.01f, 0.01f)
    }

    override fun dispose(){
        mesh.dispose()
    }

    override fun update() {
        // ９０ｆの間、毎フレーム１．２倍に広げる
        if (counter < 90) {
            // The factors multiply to 0.01 × 1.2^90, roughly 1.3e5 times the built size. A quad
            // built at screen size therefore ends far past the screen edges.
            DisplayManager.meshScalingFixedPosition(mesh, x, y, 1.2f, 1.2f)

        // 遷移先があれば画面を切り替える
        } else if (counter == 90) {
            // setScreen is called only on the single update where counter is exactly 90. A null
            // nextScreen keeps the current screen, and the effect simply finishes.
            nextScreen?.let{parent.setScreen(nextScreen)}

        // シーン変更エフェクトを削除
        } else if (counter == 91) {
            deleteFlag = true
        }
        // カウンタを進める
        counter++
    }

    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND) // 透過の有効
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        shaderManager.begin("SINGLE_COLOR")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        shaderManager.setUniformf("stencil_color", color.x, color.y, color.z, 1.0f)
        shaderManager.setUniformf("tex_color_rate", 0f) // メッシュの色に対しテクスチャの色の適用割合

        // フェードイン、フェードアウトする場合はこの数値を変更する
        shaderManager.setUniformf("tex_alpha", 1f) // 透明度

        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND) // 透過の無効
    }
}
