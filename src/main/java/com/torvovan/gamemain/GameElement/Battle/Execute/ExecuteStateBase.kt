/*
 * Base for execute-phase states, which ExecutePhase.update drives each frame.
 */
package com.torvovan.gamemain.GameElement.Battle.Execute

abstract class ExecuteStateBase {
    protected var counter = 0

    abstract fun process(phase: ExecutePhase)
}
