package com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition

// ポリシーの削除条件を表すインターフェイス
interface PolicyDeleteCondition {

    // 条件によってポリシー削除が必要かどうかの判断を行う
    // 必要なら真、不要なら偽を返す
    fun checkDeleteCondition(): Boolean

}
