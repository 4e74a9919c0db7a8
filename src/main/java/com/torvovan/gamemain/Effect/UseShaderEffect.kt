/*
 * Calls draw with no wrapper, so subclasses set their own blending and shader state.
 */
package com.torvovan.gamemain.Effect

//シェーダーを使用するエフェクトはこれを継承する。
//ALPHAも使う場合は、ALPHABlending使った状態でdrawしてね
abstract class UseShaderEffect : EffectBase(){
    override fun drawByDisplayManager() = draw()
}
