/*
 * Counter policy that turns the incoming action into a miss whenever the execute phase's chain
 * count is zero or below, and otherwise has no effect.
 */
package com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy

import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition

class CP_fennek_mikiri(
    val battle_screen: BattleScreen,
    policy_delete_condition: PolicyDeleteCondition
) : CounterPolicy(policy_delete_condition) {

    override fun eval(): String {
        val phase = battle_screen.phase as ExecutePhase
        // For example, chain 0 returns "MISS" and chain 2 returns "".
        return if(phase.chain <= 0) "MISS" else ""
    }
}
