/*
 * A multi-hit claw that hits at frames 0, 15, 30, 45 and 60, working through targetArray in order.
 * That gives at most five hits. With a Friends executor the array is left unfiltered and the
 * battle's pressure goes up. With any other executor, only living, named targets are kept. Each
 * hit that passes both counter checks deals ×1.1 damage and rolls "DONTACTION". Once the array
 * runs out, counter jumps past the last hit frame, and the action tears down after frame 90.
 */
package com.torvovan.gamemain.GameElement.Character.Action.Friends

import com.torvovan.gamemain.Effect.Battle.Attack.EF_claw
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.ActionBase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.ResourceManager

class Action_Fennek_Surprise(parent_arg:ExecutePhase, command_block_arg: CommandBlock_Base,counterFlag:Boolean=false): ActionBase(parent_arg,command_block_arg,counterFlag){

    private var index = 0
    private var effectY = 0f
    /**
     * Properties initialise in declaration order, so this snapshot is taken before the init block
     * runs commonSetUp().
     */
    private var targetArray:List<CharacterBase> = getCharacterBaseTargetArray().toList()

    init {
        multiTargetFlag = true
        consumePoint = 0
        commonSetUp()
        setEffectPosition()

        if(executor is Friends){
            parent.parent.addPressure()
        }
        else {
            //生存しているターゲットのみが対象
            targetArray = targetArray.filter { (it.HP > 0 && it.characterName != "") }
        }
    }

    override fun setSkillName() {
        skillName = "乱れサプライズクロー"
    }

    override fun setEffectPosition() {
        if (executor is Enemy) {
            effectY = numberY - 80f
        } else {
            effectY = numberY + 50f
        }
    }

    override fun update() {
        //攻撃判定処理
        if(counter % 15 == 0 && counter < 75){
            // With more than five entries, only the first five are hit. With two entries, hits
            // land at frames 0 and 15.
            val target = targetArray[index]
            val any_action_checked = checkCounterForAnyAction(target)
            val attack_checked = checkCounterForAttack(target)
            if(any_action_checked && attack_checked) {
                calcDamage(numberX, numberY, target, 1.1f)
                target.judgeBadStatusHit("DONTACTION", 0.25f, 1)

                //エフェクト
                val x = 228f + 360f * target.id
                // The claw angle alternates, 315° for even hits and 225° for odd ones, so
                // consecutive slashes cross.
                EffectManager.createEffect(EF_claw("SLASH_RED", x, effectY, if (index % 2 == 0) 315f else 225f, 5f, 70f), EffectManager.EffectLayer.TOP)
                ResourceManager.playSE("SCRABBLE")
            }
            // index advances even when a counter check fails, so a countered target still uses up
            // its hit. Setting counter to 61 makes it 62 after the increment below, so counter <
            // 75 blocks any further hits.
            index++
            if(index == targetArray.count()) counter = 61
        }


        if(counter < 90) counter++
        else commonTearDown()
    }
}
