/*
 * Raises the damage of one attribute by a fixed rate for as long as this policy sits on a tower,
 * and while the tower is mostly opaque it spawns a colored afterimage around it at regular
 * intervals. The update call drives the effects from a frame counter, while evalDamage is a
 * separate, stateless query.
 */
package com.torvovan.gamemain.GameElement.Battle.TowerElementPolicy

import com.torvovan.gamemain.Effect.Common.EF_afterimage_tower
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition
import com.badlogic.gdx.math.Vector3

class TP_element_power_up(
    parent: TowerElement_Base,
    val attribute: CharacterBase.Attributes,
    private val powerUpRate: Float,
    friends_policy_flag: Boolean,
    delete_condition: PolicyDeleteCondition
):TowerElementPolicy(parent, friends_policy_flag, delete_condition){
    /**
     * Counts update calls and is reset to 0 when it reaches Int.MAX_VALUE, so the modulo test in
     * update never sees an overflowed negative value.
     */
    private var counter = 0

    override fun update(){
        // Spawn an afterimage in the attribute's color every 10 frames while the tower is visible
        if(counter % 10 == 0 && parent.alpha > 0.5f){
            // Only five attributes have a color, so any other attribute passed at construction
            // throws on the first visible update.
            var color = when(attribute){
                CharacterBase.Attributes.WIND -> Vector3(0f, 1.0f, 0f)
                CharacterBase.Attributes.EARTH -> Vector3(0.72f, 0.48f,0.34f)
                CharacterBase.Attributes.WATER -> Vector3(0.5f, 0.5f, 1.0f)
                CharacterBase.Attributes.HOLY -> Vector3(1.0f, 1.0f, 0f)
                CharacterBase.Attributes.DARK -> Vector3(1.0f, 0f, 1.0f)
                else -> throw IllegalArgumentException("This attribute doesn't have the unique color!")
            }
            EffectManager.createEffect(
                EF_afterimage_tower(parent, 1.0f, 0f,
                    "COMMAND_FRAME", color,
                    1.0f, 1.0075f),
                EffectManager.EffectLayer.MIDDLE)
        }
        counter ++
        if(counter == Int.MAX_VALUE){
            counter = 0
        }
    }

    fun evalDamage(damage: Float, attribute: CharacterBase.Attributes):Float{
        // With powerUpRate 1.5, a damage of 20 in the matching attribute becomes 30, and damage of
        // any other attribute is returned unchanged.
        return if(attribute == this.attribute){
            damage * powerUpRate
        }else{
            damage
        }
    }
}
