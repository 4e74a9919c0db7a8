/*
 * Holds every live effect in six lists, one per EffectLayer, and drives them. createEffect
 * appends, update runs every layer but TOUCH_LIGHT, updateEffectLight runs only TOUCH_LIGHT, and
 * draw renders one layer at a time. There are two ways to remove an effect: setting deleteFlag,
 * which the next update pass acts on, or deleteEffectSelectingLayerByCondition, which takes
 * effects out of the list at once.
 */
package com.torvovan.gamemain.Effect

import com.badlogic.gdx.utils.Array

object EffectManager {

    enum class EffectLayer{BACK/*背景よりちょっと上*/,BOTTOM/*キャラクターの下*/,MIDDLE/*キャラクターの上*/,HIGH/*最前面*/,TOP/*シェーダー使えるし、UIよりをより上*/,TOUCH_LIGHT/*シェーダー戦用*/}

    //deleteFlagがtrueのエフェクトを消さないといけない
    private val effectLists = Array<Array<EffectBase>>()

    init{
        // The count must match the six layers that selectList maps to indices 0 through 5.
        val count_layer = 6
        for(i in 0..(count_layer - 1)){
            effectLists.add(Array())
        }
    }

    fun createEffect(effect:EffectBase,layer:EffectLayer){
        val list = selectList(layer)

        list.add(effect)
    }
    //特定のレイヤーに存在するエフェクトを消す
    fun deleteEffectSelectingLayer(layer:EffectLayer){
        val list = selectList(layer)
        for(effect in list){
            effect.deleteFlag = true
        }
    }
    //特定のレイヤーに存在するエフェクトを消す、条件付き
    fun deleteEffectSelectingLayerByCondition(layer:EffectLayer,condition:(EffectBase) -> Boolean):Boolean{
        val list = selectList(layer)
        // Returns whether any effect was removed.
        return list.removeAll { condition(it) }
    }
    //TOUCH_LIGHT以外の全てのエフェクトを削除する
    fun deleteAllEffect() {
        effectLists.forEachIndexed { i, effects ->
            if(i != 5) {
                effects.forEach { effect ->
                    effect.deleteFlag = true
                }
            }
        }
    }
    //TOUCH_LIGHT以外のUpdate
    fun update(){
        effectLists.forEachIndexed eff@{ index, effectBases ->
            if(index == 5) return@eff
            // Removed through the iterator, so the effect that follows is not skipped.
            val iterator = effectBases.iterator()
            while(iterator.hasNext()) {
                val effect = iterator.next()
                // A flagged effect still gets this one last update before it is disposed and
                // removed, and it keeps being drawn until then.
                effect.update()
                if(effect.deleteFlag){
                    effect.dispose()
                    iterator.remove()
                }
            }
        }
    }

    //TouchLightだけUpdate
    fun updateEffectLight(){
        val effectLight = effectLists[5].iterator()
        while(effectLight.hasNext()) {
            val effect = effectLight.next()
            effect.update()
            if(effect.deleteFlag){
                effect.dispose()
                effectLight.remove()
            }
        }
    }

    fun draw(layer:EffectLayer){
        val list = selectList(layer)
        // Effects are drawn in list order, so within a layer those created later are drawn after
        // earlier ones.
        list.forEach { effect->
            effect.drawByDisplayManager()
        }
    }

    private fun selectList(layer: EffectLayer):Array<EffectBase>{
        return when(layer){
            EffectLayer.BACK   -> effectLists[0]
            EffectLayer.BOTTOM -> effectLists[1]
            EffectLayer.MIDDLE -> effectLists[2]
            EffectLayer.HIGH   -> effectLists[3]
            EffectLayer.TOP    -> effectLists[4]
            EffectLayer.TOUCH_LIGHT -> effectLists[5]
        }
    }
}
