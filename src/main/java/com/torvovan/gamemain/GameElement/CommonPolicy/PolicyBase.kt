/*
 * Stores the delete condition passed to the constructor and returns that same instance from
 * getDeleteCondition.
 */
package com.torvovan.gamemain.GameElement.CommonPolicy

import com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition.PolicyDeleteCondition

//ポリシーの基底クラス
abstract class PolicyBase(private val deleteCondition: PolicyDeleteCondition) {
    //ポリシーの削除条件を取得
    fun  getDeleteCondition(): PolicyDeleteCondition {
        return deleteCondition
    }
}
