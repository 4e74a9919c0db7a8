/*
 * Animates and draws one command slot of the execute tower. While the phase's snap flag is set,
 * the slot whose id matches commandSnapCount slides left, and every other slot waits four frames
 * and then drops down. Clearing the flag resets the frame counter. Moves go to the attached
 * command block if the slot is set, and otherwise to the slot's own frame mesh.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL30
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4

class TowerElement_Execute(val parent: CommandTower_Execute, x: Float, y: Float, val id: Int) :
        TowerElement_Base(x, y) {
    private var snapCounter = 0

    override fun update() {
        if(parent.parent.commandSnapFlag) {
            //counter
            if(parent.parent.commandSnapCount == id) {
                //move command x
                if(snapCounter < 4) {
                    // Four steps of -182 move the slot 728 units left in total.
                    val add_x = -182f

                    if(setFlag) {
                        correspondCommandBlock.moveX(add_x)
                    }else {
                        val moveMatrix = Matrix4()
                        moveMatrix.setToTranslation(add_x, 0f, 0f)
                        mesh.transform(moveMatrix)
                    }
                    x += add_x
                    snapCounter++
                }
            }else {
                //move command y
                if(snapCounter < 8) {
                    // Frames 0 to 3 only count. Frames 4 to 7 add -66 times the sine of 0, 22.5,
                    // 45 and 67.5 degrees, which is about 0, -25.3, -46.7 and -61.0, a total drop
                    // of roughly 133.
                    if(4 <= snapCounter && 7 >= snapCounter) {
                        val add_y = -66f*MathUtils.sinDeg((snapCounter-4)*22.5f)

                        if(setFlag) {
                            correspondCommandBlock.moveY(add_y)
                        }else {
                            val moveMatrix = Matrix4()
                            moveMatrix.setToTranslation(0f, add_y, 0f)
                            mesh.transform(moveMatrix)
                        }
                        y += add_y
                    }
                    snapCounter++
                }
            }
            // The center is recomputed from the new position on every snapping frame.
            centerX = x+img.width*0.5f
            centerY = y+img.height*0.5f
        }else {
            snapCounter = 0
        }
    }

    override fun draw() {
        // Empty slots draw the frame texture with blending at 75% of alpha and disable blending
        // afterwards. Set slots draw their command block instead.
        if(!setFlag) {
            Gdx.gl.glEnable(GL30.GL_BLEND)
            Gdx.gl.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA)
            shaderManager.begin("ALPHA")
            shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
            shaderManager.setUniformTexture("texture",ResourceManager.getTexture("COMMAND_FRAME"))
            shaderManager.setUniformf("alpha_u", alpha*0.75f)
            shaderManager.setUniformf("color_u", 0f, 0f, 0f, 0f)
            shaderManager.setUniformf("forward_alpha", 1f)
            mesh.render(shaderManager.current, GL30.GL_TRIANGLES)
            shaderManager.end()
            Gdx.gl.glDisable(GL30.GL_BLEND)
        }else {
            correspondCommandBlock.draw()
        }
    }

}
