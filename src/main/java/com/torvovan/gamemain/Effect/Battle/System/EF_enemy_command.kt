/*
 * Shows an enemy's chosen skill as a command plate, picked by the enemy's attribute, with a
 * cropped enemy portrait and the skill name, as a timed UI effect. The constructor prepares the
 * shown name and lays out plate and portrait. update then steps a frame counter that zooms the
 * plate in while fading it up, holds it, slides it left and finally sets deleteFlag. The portrait
 * is re-pinned to the plate after every update, and draw renders plate, name and portrait in that
 * order.
 */
package com.torvovan.gamemain.Effect.Battle.System

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.Prepare.PreparePhase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.ResourceManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

class EF_enemy_command(val parent:PreparePhase, val enemy: Enemy, var skillName:String, place:Int) : NormalUIEffect(){
    private val labelFont = FontManager.generateFont("TALK",32, Color.WHITE,2f)
    private val layout = GlyphLayout()

    private var scale = 2f
    private var alpha = 0f
    private var counter = 0

    private val characterTexture = ResourceManager.getTexture(enemy.textureKey)
    private val characterImg = Sprite(TextureRegion(characterTexture, 0,(enemy.textureRegionTop * 1.5f).toInt(),512,220))
    private var commandImg :Sprite

    private var x = DisplayManager.width * 0.3f
    private val y = -15f + 72f * place
    /**
     * Names longer than five characters keep their first four characters plus an ellipsis, so
     * "Fireball" becomes "Fire…".
     */
    private var showName:String = if(skillName.length > 5) "${skillName.substring(0..3)}…" else skillName
    /*
    もし"$"があるなら
        その前までの文字列にする
    */
    init {
        // If the name contains '$', the text before the first '$' replaces the truncated form and
        // is shown at full length.
        for (i in 0 until skillName.length) {
            if (skillName[i] == '$') {
                showName = skillName.split("$")[0]
            }
        }
        labelFont.color.a = 0f
        layout.setText(labelFont,showName)
        val key = when(enemy.attribute){
            CharacterBase.Attributes.WIND -> "COMMAND_WIND_ENEMY"
            CharacterBase.Attributes.EARTH -> "COMMAND_EARTH_ENEMY"
            CharacterBase.Attributes.WATER -> "COMMAND_WATER_ENEMY"
            CharacterBase.Attributes.HOLY -> "COMMAND_HOLY_ENEMY"
            CharacterBase.Attributes.DARK -> "COMMAND_DARK_ENEMY"
            CharacterBase.Attributes.NOTHING -> "COMMAND_EMPTY_ENEMY"
        }
        commandImg = Sprite(ResourceManager.getTexture(key))
        commandImg.setScale(scale)
        // Moves left by half the unscaled plate width so the plate centres on 30% of the screen
        // width; y steps 72 per place, so place 2 gives 129.
        x -= commandImg.width * 0.5f
        commandImg.setPosition(x,y)
        characterImg.setScale(0.28f)
        characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)

    }

    override fun dispose() {
        labelFont.dispose()
    }


    override fun update() {
        // While the config window is open, update returns early, so the counter and the animation
        // freeze.
        if(parent.parent.parent.configWindowAppearFlag){ return }

        // Frames 0–14 shrink scale from 2 by 0.066 per frame while alpha climbs to 0.99. Frame 15
        // snaps scale to exactly 1, frames 45–59 slide the plate 24 left each (360 in total), and
        // frame 60 marks the effect for deletion.
        when(counter){
            in 0..14 -> {
                scale -= 0.066f
                alpha += 0.066f
                labelFont.color.a = alpha
                adjustScale()
            }
            15 -> {
                scale = 1f
                adjustScale()
            }
            in 45..59->{
                commandImg.x = commandImg.x - 24f
            }
            60 ->{
                this.deleteFlag = true
            }
        }
        followCharacterAtCommand()
        // Capping the counter keeps it from wrapping round and restarting the timeline.
        if(counter < Integer.MAX_VALUE){ counter++ }
    }

    private fun adjustScale(){
        commandImg.setScale(scale)
        characterImg.setScale(0.28f * scale)
    }

    private fun followCharacterAtCommand(){
        characterImg.setPosition(commandImg.x - 45f, commandImg.y - 60f)
    }

    override fun draw() {
        //コマンドを描画
        commandImg.draw(DisplayManager.batch,alpha)
        // The first 82 pixels of the plate are left for the portrait, and the name is centred in
        // the remaining width.
        val character_width = 82f
        val real_width = commandImg.width - character_width
        labelFont.draw(DisplayManager.batch,showName,commandImg.x + character_width + real_width * 0.5f - layout.width * 0.5f, commandImg.y + commandImg.height * 0.5f + layout.height * 0.5f)
        characterImg.draw(DisplayManager.batch,alpha)
    }
}
