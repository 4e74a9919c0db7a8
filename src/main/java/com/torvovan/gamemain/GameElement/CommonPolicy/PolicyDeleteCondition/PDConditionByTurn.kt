package com.torvovan.gamemain.GameElement.CommonPolicy.PolicyDeleteCondition

//指定したターン数後に削除する条件のポリシー
class PDConditionByTurn(private val turnLimit: Int) : PolicyDeleteCondition{

    //現在のターンのカウント数
    private var nowTurnCount = 0

    /**
     * True once, on call turnLimit: with turnLimit 3, on the third call.
     */
    override fun checkDeleteCondition(): Boolean {
        //カウントを足す
        nowTurnCount++

        //条件でチェックして返す。つまりターンを経過したかどうかを確認する
        return nowTurnCount == turnLimit
    }

}
