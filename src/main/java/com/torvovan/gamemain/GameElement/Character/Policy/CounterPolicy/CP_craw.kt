/*
 * Queues a claw counterattack when this counter policy fires. It is built with attackerTargetFlag
 * already set, and eval adds an Action_Claw aimed at target to the execute phase's counter list
 * rather than acting at once.
 */
package com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.Action_Claw
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition

class CP_craw(
    val battle_screen: BattleScreen,
    val commandBlock: CommandBlock_Base,
    policy_delete_condition: PolicyDeleteCondition
) : CounterPolicy(policy_delete_condition) {

    init {
        attackerTargetFlag = true       // 攻撃者を反撃対象とする
    }

    override fun eval(): String {
        // The cast throws ClassCastException if the battle is not in an ExecutePhase when eval
        // runs.
        val phase = battle_screen.phase as ExecutePhase
        // target is lateinit in CounterPolicy and must be assigned before eval, or this read
        // throws.
        phase.counterActionArray.add(
            Action_Claw(
                phase,
                commandBlock,
                true,
                target
            )
        )

        // An empty result means no special outcome, unlike the "MISS" other counter policies can
        // return.
        return ""
    }
}
