package com.torvovan.gamemain.GameElement.Battle

/**
 * 通常フェーズと準備フェーズの共通機能
 */
abstract class PhaseStateBase(val parent: BattleScreen) {

    /**
     * アニメーションカウンター
     */
    protected var counter = 0

    /**
     * 描き込み
     */
    abstract fun draw()

    /**
     * 内容の更新処理
     */
    abstract fun update()

    /**
     * メモリの解放処理
     */
    abstract fun dispose()

}
