/*
 * Runs one slot of the command tower in the prepare phase. It first plays a short rise-and-settle
 * intro. After that it either acts as a drop target that glows while a selected command is dragged
 * over it, or, once filled, shows its command block; from there the player can open the skill
 * window or drag an enemy command to another slot. State passes through parent.parent (the phase)
 * and its parent (the screen): commandSelectFlag, selectedCommandBlock and sourceTowerElement are
 * written by one slot and read by others on the frame the finger lifts. Placing a friend command
 * costs KP, and moving an enemy command costs 33 pressure gauge points.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Enemy
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Friends
import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Matrix4

/**
 * id is this slot's own index, stored as the commandPlaceID of blocks placed directly here.
 */
class TowerElement_Prepare(
        val parent: CommandTower_Prepare,
        x: Float,
        y: Float,
        val id: Int): TowerElement_Base(x,y) {
    private val baseY =y
    /**
     * beforeFrameY tracks the mesh's current height, so each intro frame moves the mesh by only
     * the difference from the last frame.
     */
    private var beforeFrameY = y

    /**
     * addAlpha is the hover glow, eased by 0.1 per frame between 0 and 0.5; draw switches to
     * additive tinted highlighting at 0.25 or above, which is reached after three frames of
     * hovering (0.1, 0.2, 0.3).
     */
    private var addAlpha = 0f
    /**
     * touchedFlag marks that a drag of this slot's enemy command began inside it; touchedCounter
     * counts the held frames after that press to tell a tap from a drag.
     */
    private var touchedFlag = false

    private var touchedCounter = 0

    /**
     * Remembers whether the last touched frame was over this slot, because the drop is decided on
     * the first untouched frame, when no position can be tested.
     */
    private var beforeFrameInnerImgFlag = false
    private var beforeFrameCommandSelectFlag = false

    override fun update() {
        // The intro runs for counters 0 to 14: alpha climbs in steps of 0.05 up to 0.7, and the
        // height follows 128·sin(13°·counter), peaking about 128 above baseY near counter 7 and
        // ending at 182°, roughly 4.5 units below baseY.
        if (counter < 15)
        {
            alpha = 0.05f * counter.toFloat()

            val nowFrameY =  baseY + 128f * MathUtils.sinDeg(counter.toFloat() * 13f)
            val subY = nowFrameY - beforeFrameY
            beforeFrameY = nowFrameY

            // The mesh is moved relatively, so a skipped translation would leave it offset from
            // beforeFrameY from then on.
            val tempMatrix = Matrix4()
            tempMatrix.setToTranslation(0f, subY, 0f)
            mesh.transform(tempMatrix)
            counter++
        }
        else
        {
            // An empty slot reacts only while a command is being dragged and the player has at
            // least that command's KP cost.
            if (setFlag == false) {
                if (Gdx.input.isTouched) {
                    if (parent.parent.commandSelectFlag == true) {
                        val commandBlock = parent.parent.selectedCommandBlock
                        if (parent.parent.parent.KP >= commandBlock.consumeKP) {
                            val x1 = img.x
                            val x2 = x1 + img.width
                            // The hit band is 70 units tall, centred on the slot's middle as given
                            // by beforeFrameY rather than img.y; the upper edge is passed before
                            // the lower one, as in the other range checks.
                            val y2 = beforeFrameY + img.height * 0.5f - 35f
                            val y1 = y2 + 70f
                            if (DisplayManager.checkTouchPositionInnerRange(x1, x2, y1, y2) == true) {
                                beforeFrameInnerImgFlag = true
                                if (addAlpha < 0.5f) {
                                    addAlpha += 0.1f
                                } else {
                                    addAlpha = 0.5f
                                }
                            } else {
                                beforeFrameInnerImgFlag = false
                                if (addAlpha > 0f) {
                                    addAlpha -= 0.1f
                                } else {
                                    addAlpha = 0f
                                }
                            }
                        }
                    }
                } else {
                    // Finger lifted: the glow fades, and if the finger was last over this slot the
                    // dragged command is placed here; an enemy block counts as a move, anything
                    // else as a new friend command.
                    if (addAlpha > 0f) {
                        addAlpha -= 0.1f
                    } else {
                        addAlpha = 0f
                    }
                    if (parent.parent.phaseChangeFlag == false) {
                        if (beforeFrameInnerImgFlag == true)
                        {
                            if (parent.parent.selectedCommandBlock is CommandBlock_Enemy)
                            {
                                kemoPressureCommandSet()
                            }
                            else
                            {
                                normalCommandSet()
                            }
                        }
                    }
                }
            } else {
                // A filled slot ignores input while the config window is open, while
                // enemySelectCommandFlag is set, or when the prepare phase is not shown in front.
                val tempPhaseShell = parent.parent
                val tempScreenShell = tempPhaseShell.parent
                if (tempScreenShell.parent.configWindowAppearFlag == false &&
                        tempPhaseShell.enemySelectCommandFlag == false &&
                        tempScreenShell.preparePhaseShowFrontFlag == true) {
                    // Enemy commands can be dragged only with at least 33 gauge, the amount
                    // kemoPressureCommandSet spends. Otherwise a tap opens the skill window, but
                    // only inside the image narrowed by 75 units on each side, shifted 10 units
                    // down and made 20 units shorter.
                    if (correspondCommandBlock is CommandBlock_Enemy &&
                            tempScreenShell.pressureGauge >= 33)
                    {
                        kemoPressure()
                    }
                    else
                    {
                        if (Gdx.input.justTouched()) {
                            val x1 = img.x + 75f
                            val x2 = x1 + img.width - 150f
                            val y1 = img.y - 10f
                            val y2 = y1 + img.height - 20f
                            if (DisplayManager.checkTouchPositionInnerRange(x1, x2, y2, y1) == true) {
                                ResourceManager.playSE("DECIDE")
                                correspondCommandBlock.createSkillWindow()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun draw() {
        // An empty slot draws its frame mesh. Below 0.25 glow it uses plain alpha blending with
        // the intro alpha; from 0.25 up it uses additive blending at full alpha with a tinted
        // colour.
        if  (setFlag == false)
        {
            Gdx.gl.glEnable(GL20.GL_BLEND)
            if (addAlpha < 0.25f)
            {
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
                shaderManager.begin("ALPHA")
                shaderManager.setUniformf("forward_alpha", 1f)
            }
            else
            {
                Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE)
                shaderManager.begin("ADD")
            }
            shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.getProjectionMatrix())
            shaderManager.setUniformTexture("texture", ResourceManager.getTexture("COMMAND_FRAME"))
            if (addAlpha >= 0.25f)
            {
                val selectedCharacter = parent.parent.selectedCommandBlock.character
                // A red tint shows that the dragged friend has DONTTHINK piles, so the command
                // will go to a random empty slot instead of this one; otherwise the tint is
                // yellow.
                if (selectedCharacter is Friends)
                {
                    val badStatusIndex = CharacterBase.badStatusMap.getValue("DONTTHINK")
                    if (selectedCharacter.badStatusPiles[badStatusIndex] > 0)
                    {
                        shaderManager.setUniformf("color_u", 1f, 0f, 0f, addAlpha)
                    }
                    else
                    {
                        shaderManager.setUniformf("color_u", 1f, 1f, 0f, addAlpha)
                    }
                }
                else
                {
                    shaderManager.setUniformf("color_u", 1f, 1f, 0f, addAlpha)
                }
                shaderManager.setUniformf("alpha_u", 1f)
            }
            else
            {
                shaderManager.setUniformf("alpha_u", alpha)
            }
            mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
            shaderManager.end()
            Gdx.gl.glDisable(GL20.GL_BLEND)
        }
        else
        {
            // A filled slot draws only its command block, not the frame.
            correspondCommandBlock.draw()
        }
    }

    /**
     * Places an enemy skill here by name. skillList holds pairs whose first item is the name, and
     * the second item of the inner pair is passed to the block. An unknown name leaves the slot
     * empty. The block sits 253 units right of the slot image.
     */
    fun setEnemyCommand(enemy: Enemy, skillName: String)
    {
        val selectedCommand = enemy.skillList.find { it.first == skillName }

        if (selectedCommand != null)
        {
            correspondCommandBlock = CommandBlock_Enemy(
                    parent.parent.parent,
                    enemy,
                    img.x + 253f,
                    img.y,
                    skillName,
                    selectedCommand.second.second
            )
            setFlag = true
        }
    }

    /**
     * Handles dragging a placed enemy command. A press inside the narrowed area makes this block
     * the phase's selected block and this slot the source, so the slot where it is dropped can
     * take it over.
     */
    private fun kemoPressure()
    {
        val commandImg = correspondCommandBlock.commandImg
        if (Gdx.input.justTouched())
        {
            val x1 = commandImg.x + 75f
            val x2 = x1 + commandImg.width - 150f
            val y1 = commandImg.y - 10f
            val y2 = y1 + commandImg.height - 20f
            if (DisplayManager.checkTouchPositionInnerRange(x1, x2, y2, y1) == true)
            {
                touchedFlag = true
                parent.parent.commandSelectFlag = true
                parent.parent.selectedCommandBlock = correspondCommandBlock
                parent.parent.sourceTowerElement = this
            }
        }
        else if (Gdx.input.isTouched && touchedFlag == true)
        {
            val touchedPos = DisplayManager.calcTouchPosition()

            // The command image is centred on the finger, and the character image keeps its offset
            // of 45 left and 60 below it.
            val commandX = touchedPos.x - commandImg.width * 0.5f
            val commandY = touchedPos.y - commandImg.height * 0.5f

            commandImg.setPosition(commandX, commandY)
            correspondCommandBlock.characterImg.setPosition(commandX - 45f, commandY - 60f)

            touchedCounter++
        }

        // On release the images snap back beside the slot and the drag ends; if the drop landed on
        // another slot, that slot's kemoPressureCommandSet clears this slot's setFlag.
        if (Gdx.input.isTouched == false)
        {
            commandImg.setPosition(img.x - 70f, img.y)
            touchedFlag = false
            parent.parent.commandSelectFlag = false
            correspondCommandBlock.characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)


            // A hold of 1 to 4 frames after the press counts as a tap and opens the skill window.
            // Longer holds are drags, and a count of 0 (released on the frame right after the
            // press) does nothing.
            if (touchedCounter in 1..4)
            {
                ResourceManager.playSE("DECIDE")
                correspondCommandBlock.createSkillWindow()
            }
            touchedCounter = 0
        }

    }

    /**
     * Places the selected friend command, but only if its command place still has a use left, that
     * is, if subtractCommandCount returns true. KP drops by the block's cost: 10 KP with a cost of
     * 3 leaves 7.
     */
    private fun normalCommandSet()
    {
        val tempPhaseShell = parent.parent
        val tempCommandPlace = tempPhaseShell.
        commandPlaceSwitcher.commandPlaces[tempPhaseShell.selectedID]
        if (tempCommandPlace.subtractCommandCount() == true) {
            ResourceManager.playSE("SET")

            val consumePoint = moveCommandInformationToElement(tempPhaseShell, tempCommandPlace)

            tempPhaseShell.parent.KP -= consumePoint

            // The flag is set after every placement. checkPhaseFinishCondition then decides
            // whether the phase ends; if it does not, the next usable command place is selected,
            // and if it does, the flag is cleared again.
            tempPhaseShell.enemySelectCommandFlag = true

            tempPhaseShell.checkPhaseFinishCondition(false)

            if (tempPhaseShell.phaseChangeFlag == false) {
                tempPhaseShell.commandPlaceSwitcher.selectEnableCommandPlace(true)
            }
            else
            {
                tempPhaseShell.enemySelectCommandFlag = false
            }
            beforeFrameInnerImgFlag = false
        }
    }

    /**
     * Builds the friend command block and returns its KP cost. With DONTTHINK piles the block goes
     * to a random unset slot among indices 0 to 14 and one pile is used, so 2 piles become 1.
     * Without piles the block goes to this slot, with id as its place.
     */
    private fun moveCommandInformationToElement(
            tempPhaseShell: PreparePhase,
            tempCommandPlace: CommandPlace
    ): Int {
        var consumePoint: Int
        beforeFrameCommandSelectFlag = false

        val commandBlock: CommandBlock_Base = tempPhaseShell.selectedCommandBlock

        val dontThinkBadStatusIndex = CharacterBase.badStatusMap.getValue("DONTTHINK")
        val friendCharacter = parent.parent.selectedCommandBlock.character

        if (friendCharacter.badStatusPiles[dontThinkBadStatusIndex] > 0)
        {
            val commandTowerElements = tempPhaseShell.commandTower.commandElements
            var resultID: Int
            // Keeps drawing random indices until it hits a slot whose setFlag is false.
            do
            {
                resultID = MathUtils.random(0, 14)
            }while(commandTowerElements[resultID].setFlag == true)

            //ここでコマンドエレメントのコマンドブロックの設定をする
            commandTowerElements[resultID].correspondCommandBlock = CommandBlock_Friends(
                    tempPhaseShell.parent,
                    tempCommandPlace,
                    parent.parent.selectedCommandBlock.character,
                    commandTowerElements[resultID].img.x + 253f,
                    commandTowerElements[resultID].img.y,
                    commandBlock.skillName,
                    commandBlock.consumeKP,
                    commandBlock.skillExplain
            )
            commandTowerElements[resultID].setFlag = true
            commandTowerElements[resultID].correspondCommandBlock.setFlag = true
            commandTowerElements[resultID].correspondCommandBlock.commandPlaceID = resultID
            //ここでカウントダウンデクリメントをする
            friendCharacter.badStatusPiles[dontThinkBadStatusIndex] -= 1

            consumePoint = commandTowerElements[resultID].correspondCommandBlock.consumeKP
        }
        else
        {
            correspondCommandBlock = CommandBlock_Friends(
                    tempPhaseShell.parent,
                    tempCommandPlace,
                    parent.parent.selectedCommandBlock.character,
                    img.x + 253f,
                    img.y,
                    commandBlock.skillName,
                    commandBlock.consumeKP,
                    commandBlock.skillExplain
            )
            setFlag = true
            correspondCommandBlock.setFlag = true
            correspondCommandBlock.commandPlaceID = id
            consumePoint = correspondCommandBlock.consumeKP
        }
        return consumePoint
    }

    /**
     * Moves a dragged enemy command here. A copy of the selected block with the same character,
     * skill name and explanation is placed in this slot, the source slot is marked empty, and 33
     * gauge is spent, so 70 becomes 37.
     */
    private fun kemoPressureCommandSet()
    {
        val tempPhaseShell = parent.parent
        ResourceManager.playSE("SET")

        val commandBlock = tempPhaseShell.selectedCommandBlock

        correspondCommandBlock = CommandBlock_Enemy(
                tempPhaseShell.parent,
                tempPhaseShell.selectedCommandBlock.character,
                img.x + 253f,
                img.y,
                commandBlock.skillName,
                commandBlock.skillExplain
        )

        // The source slot keeps its old block object, but with setFlag false it draws and acts as
        // an empty frame again.
        tempPhaseShell.sourceTowerElement.setFlag = false
        tempPhaseShell.parent.pressureGauge -= 33

        setFlag = true

        correspondCommandBlock.setFlag = true
        correspondCommandBlock.commandPlaceID = id
        beforeFrameCommandSelectFlag = false
        beforeFrameInnerImgFlag = false
    }

}
