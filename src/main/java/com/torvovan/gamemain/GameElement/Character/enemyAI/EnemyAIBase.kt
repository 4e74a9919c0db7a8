/*
 * Shared base for enemy decision logic. Subclasses choose a skill and a command slot during
 * preparation and a Friends target, using the random helpers here. All target helpers reach the
 * party through parent.parent cast to BattleScreen, so they only work while the enemy sits
 * directly under a BattleScreen. The counter and turn-end hooks default to doing nothing.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.badlogic.gdx.math.MathUtils

abstract class EnemyAIBase(val parent: Enemy) {

    abstract fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int>
    abstract fun chooseTarget(skill_name: String) : Friends

    /**
     * Slots 0 to 14 inclusive, since MathUtils.random with two ints includes both ends.
     */
    protected fun getPlaceRandom(command_tower: CommandTower_Prepare) =
        getPlaceRandomLimitedRange(command_tower, 0, 14)

    protected fun getPlaceRandomLimitedRange(command_tower: CommandTower_Prepare, min: Int, max: Int) : Int {
        var place: Int
        // Keeps drawing until it hits an element whose setFlag is false, so the range must contain
        // at least one such slot.
        while(true) {
            place = MathUtils.random(min, max)
            if(command_tower.commandElements[place].setFlag == false) break
        }

        return place
    }

    /**
     * Draws indices 0 to 4 until it finds a member with a non-empty name and nonzero HP, so at
     * least one such member must exist.
     */
    protected fun getTargetRandom() : Friends {
        val battle_screen = parent.parent as BattleScreen
        var target: Friends
        while(true) {
            val i = MathUtils.random(0, 4)
            target = battle_screen.party.friendsArray[i]
            if(target.characterName != "" && target.HP != 0) break
        }

        return target
    }

    /**
     * Collects the living, named members that pass condition and picks one uniformly, falling back
     * to a fully random living target when none pass.
     */
    private fun getTargetByCondition(condition : ((Friends) -> Boolean)): Friends {
        val battle_screen = parent.parent as BattleScreen
        val candidate = com.badlogic.gdx.utils.Array<Friends>()

        for(it in battle_screen.party.friendsArray) {
            if(it.characterName != "" && it.HP != 0) {
                if(condition(it))
                    candidate.add(it)
            }
        }

        if(candidate.size == 0) return getTargetRandom()

        // For example, with 3 candidates the index is drawn from 0 to 2.
        val rand_value = MathUtils.random(0, candidate.size-1)
        return candidate[rand_value]
    }

    /**
     * Unlike the other helpers, this does not skip members with an empty characterName.
     */
    protected fun getTargetByHP(low_flag: Boolean): Friends {
        val battle_screen = parent.parent as BattleScreen
        return when(low_flag) {
            // Knocked-out members map to Int.MAX_VALUE, so they lose unless everyone has 0 HP. For
            // example, HPs 0, 30 and 12 pick the member with 12. The elvis fallback only runs when
            // the array is empty.
            true -> battle_screen.party.friendsArray.minByOrNull { if (it.HP == 0) Int.MAX_VALUE else it.HP } ?: getTargetRandom()
            else -> battle_screen.party.friendsArray.maxByOrNull { it.HP } ?: getTargetRandom()
        }
    }

    protected fun getTargetWeakAttribute(): Friends {
        return getTargetByCondition { parent.judgeAttributeSuit(it) == "WEAK"}
    }

    protected fun getTargetNotBadStatus(bad_status_name: String): Friends {
        return getTargetByCondition {
            // An unknown bad_status_name gives a null index, and the !! then throws
            // NullPointerException.
            val index = CharacterBase.badStatusMap[bad_status_name]
            it.badStatusPiles[index!!] == 0
        }
    }

    /**
     * Default counter hooks return an empty string.
     */
    open fun counterForAnyAction(phase: ExecutePhase, friends: Friends): String {
        return ""
    }

    open fun counterForAttack(phase: ExecutePhase, friends: Friends, own_target_flag: Boolean): String {
        return ""
    }

    open fun executeAtTurnEnd(phase: ExecutePhase) {}
}
