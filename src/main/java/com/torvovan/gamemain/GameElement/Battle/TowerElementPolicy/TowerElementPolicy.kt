/*
 * Base class for policies attached to a tower element: it keeps the parent tower and the friends
 * flag, and hands the delete condition to PolicyBase, while update and draw are empty hooks for
 * subclasses to override.
 */
package com.torvovan.gamemain.GameElement.Battle.TowerElementPolicy

import com.torvovan.gamemain.GameElement.Battle.TowerElement_Base
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyBase
import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition

open class TowerElementPolicy(
    val parent: TowerElement_Base,
    friendsPolicyFlag: Boolean,
    policy_delete_condition: PolicyDeleteCondition
):PolicyBase(policy_delete_condition){
    val friendsPolicyFlag = friendsPolicyFlag
    open fun update(){
    }
    open fun draw(){

    }
}
