/*
 * Draws and drives an ally's command block: the constructor picks a command sprite by the
 * character's attribute and crops a portrait that trails the block. Each update call either fades
 * the block while the phase object's phaseChangeFlag is set, or handles touch input. A touch-down
 * inside the hit box records the block as the phase's selection. Holding drags it when KP and the
 * oblivion check allow, and releasing snaps it back to (x, y). A short hold, of one to four update
 * calls after touch-down, plays a sound and opens the skill window.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandPlace
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * 味方キャラクターのコマンドブロック
 */
class CommandBlock_Friends(parent: BattleScreen, private val masterPlace: CommandPlace, character: CharacterBase, cx: Float, cy: Float, skillName: String, consumeKP: Int, skillExplain: String) : CommandBlock_Base(parent, character, cx, cy, skillName, consumeKP, skillExplain) {

    /**
     * Counts update calls spent fading during a phase change, and stops growing once it reaches
     * phaseChangeTime.
     */
    private var phaseChangeCounter = 0

    /**
     * Grows only on held frames after the touch-down frame, and goes back to 0 on release.
     */
    private var touchedCounter = 0		//タッチしている時間

    /**
     * タッチしているかどうか(true: タッチされている)
     */
    private var touchedFlag = false

    init {
        characterTexture = ResourceManager.getTexture(character.name.uppercase())

        //属性に応じたコマンド画像
        commandImg = Sprite(ResourceManager.getTexture(when (character.attribute) {
            // Any attribute other than these five reaches the else branch, which throws, so
            // construction fails.
            CharacterBase.Attributes.WIND -> "COMMAND_WIND"
            CharacterBase.Attributes.EARTH -> "COMMAND_EARTH"
            CharacterBase.Attributes.WATER -> "COMMAND_WATER"
            CharacterBase.Attributes.HOLY -> "COMMAND_HOLY"
            CharacterBase.Attributes.DARK -> "COMMAND_DARK"
            else -> throw Exception("Illegal Attributes!!")
        }))
        // Moves x left by half the command sprite width; the resulting (x, y) is where a release
        // puts the block back.
        x -= commandImg.width * 0.5f
        commandImg.setPosition(x, y)

        // Crops a 512x220 region whose top row is textureRegionTop times 1.5 (100 gives row 150)
        // and scales it by 0.28; the -45/-60 offset matches followCharacterAtCommand.
        characterImg = Sprite(TextureRegion(characterTexture, 0, (character.textureRegionTop * 1.5f).toInt(), 512, 220))
        characterImg.setScale(0.28f)
        characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)
    }

    /**
     * 更新
     */
    override fun update() {

        val phase = masterPlace.parent.parent
        if(phase.phaseChangeFlag){
            //フェーズ切り替え直後の場合

            //ブロックの透明度を徐々に下げる
            if(phaseChangeCounter == 0) {
                 // The fade starts from 0.5 on the first frame; after 15 steps of 0.033 the alpha
                 // ends at 0.5 - 0.495 = 0.005.
                 alpha = 0.5f
             }
            if(phaseChangeCounter < phaseChangeTime) {
                alpha -= 0.033f
                phaseChangeCounter++
            }

        }else{
            //通常時

            if(masterPlace.commandCount == 0 || character.HP == 0){
                // A block with no commands left or a character at 0 HP is drawn half transparent,
                // and the touch handling below skips it.
                alpha = 0.5f
            }


            if(!phase.parent.parent.configWindowAppearFlag
                    && !phase.enemySelectCommandFlag
                    && phase.parent.preparePhaseShowFrontFlag) {
                //スキル選択画面が出現していない・コマンドを選択していない(相手)・手前画面の時

                if (masterPlace.commandCount > 0 && character.HP > 0) {

                    if (Gdx.input.justTouched()) {

                        //--タッチ時--//

                        val x = commandImg.x + commandImg.width * 0.5f - 116	//タッチ判定位置のx座標の始点
                        val y = commandImg.y + commandImg.height * 0.5f - 40	//タッチ判定位置のy座標の始点
                        val xSize = 233f	//タッチ判定位置のx座標の大きさ
                        val ySize = 80f	//タッチ判定位置のy座標の大きさ

                        // The hit box is 233 by 80, starting 116 left of and 40 below the sprite
                        // centre.
                        if (DisplayManager.checkTouchPositionInnerRange(x, x + xSize, y + ySize, y)) {

                            touchedFlag = true
                            phase.commandSelectFlag = true
                            phase.selectedID = masterPlace.id
                            phase.selectedCommandBlock = this
                            // Returning skips the release handling, so touchedCounter stays 0 on
                            // the touch-down frame.
                            return
                        }

                    } else if (Gdx.input.isTouched && touchedFlag) {

                        //--タッチ(ドラッグ)時--//

                        if(parent.KP >= consumeKP && movableWhenOblivion()) {
                            // The block follows the finger only with enough KP and when
                            // movableWhenOblivion allows; otherwise it stays put, but the hold is
                            // still counted.
                            val position = DisplayManager.calcTouchPosition()
                            commandImg.x = position.x - commandImg.width * 0.5f
                            commandImg.y = position.y - commandImg.height * 0.5f

                            followCharacterAtCommand()
                        }

                        //タッチ時間のカウント
                        touchedCounter++
                        return
                    }
                }

                followCharacterAtCommand()
            }

            // This runs even when the selection conditions above are false, so a release always
            // resets the block and clears phase.commandSelectFlag.
            if (!Gdx.input.isTouched) {
                //--非タッチ&未選択時--//

                //コマンドの位置を元に戻す
                commandImg.setPosition(x, y)

                touchedFlag = false

                phase.commandSelectFlag = false

                followCharacterAtCommand()

                //最初はタッチ、その次の瞬間はタッチなし　→　スキル情報表示
                val threshold = 5
                // With threshold 5, a release after 1 to 4 held frames counts as a tap; a count of
                // 0, or of 5 and more, opens nothing.
                if (touchedCounter in 1..(threshold - 1)) {

                    ResourceManager.playSE("DECIDE")

                    createSkillWindow()
                }
                //タッチ時間のカウントのリセット
                touchedCounter = 0

            }

        }

    }

    /**
     * オブリビオン状態になっている場合の動作
     *
     * @return  動かせるかどうか
     */
    private fun movableWhenOblivion(): Boolean{
        // Two skill names are exempt and can always be moved; any other skill can be moved only
        // while the OBLIVION pile count is 0. getValue throws if the map lacks that key.
        return if(skillName != "\u901a\u5e38\u653b\u6483" && skillName != "\u9632\u5fa1"){
            val oblivionID = CharacterBase.badStatusMap.getValue("OBLIVION")

            character.badStatusPiles[oblivionID] == 0
        }else{
            true
        }
    }

    /**
     * キャラクター画像をコマンドの動きに追従させる
     */
    private fun followCharacterAtCommand(){
        characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)
    }

    companion object {

        private val phaseChangeTime = 15		//フェーズ切り替え時にカウントダウンを進める時間
    }
}
