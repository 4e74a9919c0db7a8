/*
 * Builds an enemy command block with its KP cost fixed at -1. It picks a background texture by the
 * character's attribute and centres that background horizontally on cx. It then cuts a portrait
 * strip from the character's texture and places it at the block's lower left.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

class CommandBlock_Enemy(parent: BattleScreen, character: CharacterBase, cx: Float, cy: Float, skillName: String, skillExplain: String): CommandBlock_Base(parent, character, cx, cy, skillName,  -1, skillExplain) {
    init {
        // キャラ画像読み込み
        characterTexture = ResourceManager.getTexture(character.textureKey)

        // 背景用画像読み込み
        val key = when(character.attribute){
            CharacterBase.Attributes.WIND -> "COMMAND_WIND_ENEMY"
            CharacterBase.Attributes.EARTH -> "COMMAND_EARTH_ENEMY"
            CharacterBase.Attributes.WATER -> "COMMAND_WATER_ENEMY"
            CharacterBase.Attributes.HOLY -> "COMMAND_HOLY_ENEMY"
            CharacterBase.Attributes.DARK -> "COMMAND_DARK_ENEMY"
            CharacterBase.Attributes.NOTHING -> "COMMAND_EMPTY_ENEMY"
        }
        commandImg = Sprite(ResourceManager.getTexture(key))
        // cx is treated as the centre: a 200-pixel-wide background at cx 500 starts at x 400.
        this.x -= commandImg.width * 0.5f
        commandImg.setPosition(this.x, y)

        // キャラ絵
        characterImg = Sprite(TextureRegion(characterTexture, 0, (character.textureRegionTop * 1.5f).toInt(), 512, 220))
        characterImg.setScale(0.28f)
        characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)
    }

}
