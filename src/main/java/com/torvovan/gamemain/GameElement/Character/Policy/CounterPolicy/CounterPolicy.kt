/*
 * Base for counter policies: subclasses return a result string from eval and can read a target
 * that callers assign beforehand, with deletion handled through the PolicyBase condition.
 */
package com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy

import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyBase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition

abstract class CounterPolicy(policy_delete_condition: PolicyDeleteCondition) :
    PolicyBase(policy_delete_condition) {

    abstract fun eval(): String

    var attackerTargetFlag = false  // trueなら反撃対象が攻撃者
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var target: CharacterBase
}
