/*
 * Draws a character portrait as a textured quad mesh through a shader. The mesh is scaled 1.5
 * times around the given position. Each update it reads the talk screen: it deletes itself when
 * the screen requests clearing characters, or when the talk index has moved on while the parent's
 * image position matches its own. With a colour string it always uses the SINGLE_COLOR shader with
 * that stencil colour. Otherwise the current speaker's image uses the NORMAL shader and every
 * other portrait uses SINGLE_COLOR with a black stencil.
 */
package com.torvovan.gamemain.Effect.Talk

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.UseShaderEffect
import com.torvovan.gamemain.GameElement.TalkScreen
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Vector3
import com.thesecretpie.shader.ShaderManager

class EF_talk_character (val parent: TalkScreen, val x: Float, val y: Float, private val imgID: Int, private val textureKey: String, private val colorStr: String = "NOTHING") : UseShaderEffect() {
    private var characterImg: Sprite
    private val mesh: Mesh
    private val shaderManager: ShaderManager
    private val nowTalkIndex: Int
    private var color: Vector3

    init {
        characterImg = Sprite(ResourceManager.getTexture(textureKey))
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(this.x,this.y, characterImg.width, characterImg.height)
        shaderManager = ShaderDrawManager.shaderManager
        // The talk index at creation. The portrait counts as current only while the parent index
        // equals this plus one; for example, one created at 4 belongs to index 5.
        this.nowTalkIndex = parent.talkIndex
        // Only "BLACK" gives black, and any other string gives white. The colour is used only when
        // colorStr is not "NOTHING".
        this.color = when(colorStr){
            "BLACK" -> Vector3(0f,0f,0f)
            else -> Vector3(1f,1f,1f)
        }
        DisplayManager.meshScalingFixedPosition(mesh, this.x, this.y, 1.5f, 1.5f)
    }

    /**
     * The mesh is owned by this effect, so it is freed here.
     */
    override fun dispose(){
        mesh.dispose()
    }

    override fun update(){
        // The position test means a portrait at other coordinates survives index changes until
        // characterDeleteFlag is set.
        if(parent.characterDeleteFlag || ((nowTalkIndex + 1) != parent.talkIndex && x == parent.imgPosX && y == parent.imgPosY)) deleteFlag = true
    }

    override fun draw(){
        // Blending is on only for this render and is switched off afterwards, so later draws are
        // unaffected.
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)

        if (colorStr != "NOTHING") {
            shaderManager.begin("SINGLE_COLOR")
            shaderManager.setUniformf("stencil_color", color.x, color.y, color.z, 1.0f)
            shaderManager.setUniformf("tex_color_rate", 0.1f)
            shaderManager.setUniformf("tex_alpha", 1.0f)
        } else {
            if (imgID == parent.nowTalkImgID) {
                shaderManager.begin("NORMAL")
            } else {
                shaderManager.begin("SINGLE_COLOR")
                shaderManager.setUniformf("stencil_color", 0f, 0f, 0f, 1f)
                shaderManager.setUniformf("tex_color_rate", 0.5f)
                shaderManager.setUniformf("tex_alpha", 1.0f)
            }
        }
        // The mesh is drawn outside the sprite batch, so it uses the batch's projection to line up
        // with the sprites.
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
        shaderManager.end()

        Gdx.gl.glDisable(GL20.GL_BLEND)
    }
}
