/*
 * Models one battle action by a character during the execute phase: choosing a target, placing
 * floating numbers, applying damage or healing, checking counters and running per-turn upkeep.
 * Subclasses supply the skill name, the per-frame update and the effect position, and are expected
 * to call commonSetUp before acting and commonTearDown afterwards. Setup clears the executor's
 * guard, builds the display name, picks a target based on the executor's side and the flags, then
 * applies any auto-heal. The damage and heal helpers spawn TOP-layer effects, show chain counts
 * unless the action is a counter, and update the phase's defeated-enemy bookkeeping. Teardown
 * applies illness damage, ages buff and debuff entries, and clears actionExecuteFlag.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_bound_number
import com.torvovan.gamemain.Effect.Battle.System.EF_bound_string
import com.torvovan.gamemain.Effect.Battle.System.EF_chain_string
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.TowerElementPolicy.TP_element_power_up
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy.CounterPolicy
import com.badlogic.gdx.utils.Array

/**
 * parent is the execute phase, and parent.parent holds the party and the enemy list. counterFlag
 * marks an action fired as a counter: it adds a prefix to the displayed name, is passed into the
 * damage and heal formulas, and suppresses the chain display.
 */
abstract class ActionBase (val parent: ExecutePhase, protected val commandBlock: CommandBlock_Base, val counterFlag: Boolean){
    //アクションを実行するキャラクター
    val executor = commandBlock.character

    //アクション名(スキルの名前)
    var skillName = ""

    //カウンタ
    protected var counter = 0

    //ターゲット
    lateinit var target : CharacterBase
    /**
     * When true, setup picks one representative target, each helper draws its number at that
     * target's own position, and chain text is centred horizontally.
     */
    var multiTargetFlag = false
    var needDeadTargetFlag = false
    var needSelectingTargetFlag = false

    //生成するエフェクトの位置
    protected var numberX = 0f
    /**
     * Anchor for this action's effects; a Friends slot maps to x = 228 + 360 * id, y = 225, so id
     * 1 gives x 588.
     */
    protected var numberY = 0f

    //消費点数
    protected var consumePoint = 0

    /**
     * Name shown on screen; commonSetUp fills it from skillName.
     */
    var showName = ""

    /**
     * Stays true until commonTearDown runs, so it marks an action that has not finished yet.
     */
    var actionExecuteFlag = true

    /**
     * True aims the action at the executor's opposing side, false at its own side.
     */
    var enemyTargetFlag = true

    protected fun commonSetUp(){
        executor.guardFlag = false

        // The skill name must exist before target selection, because an enemy's AI chooses its
        // target from skillName.
        setSkillName()

        showName = skillName
        if(counterFlag){
            showName = "カウンター　$skillName"
        }

        // Only one of these two does anything, depending on whether the executor is an Enemy or a
        // Friends.
        setUpEnemy()
        setUpFriends()
        autoHeal()

    }

    /**
     * Runs the executor's end-of-action upkeep: illness damage first, then buff and debuff aging.
     */
    protected fun commonTearDown(){
        executeIllness()
        controlBufDebuf()
        actionExecuteFlag = false
    }

    /**
     * For an enemy acting on the party, the AI picks a single target, or party slot 2 stands in
     * for a multi-target action, and the number goes at that friend's slot. For an enemy acting on
     * its own side, the first enemy is used and the number is drawn 200 above it.
     */
    private fun setUpEnemy(){
        if(executor is Enemy) {
            if(enemyTargetFlag) {
                if (!multiTargetFlag) {
                    target = executor.enemyAI.chooseTarget(skillName)
                } else {
                    target = parent.parent.party.friendsArray[2]
                }
                // For example, a target with id 2 gives x = 228 + 720 = 948.
                numberX = 228f + 360f * target.id
                numberY = 225f
            }else{
                target = parent.parent.enemies[0]
                numberX = target.x
                numberY = target.y - 200f
            }
        }
    }

    private fun setUpFriends(){
        if(executor is Friends) {
            if (enemyTargetFlag) {
                if(!multiTargetFlag) {
                    // At least one enemy must have HP above 0; otherwise firstOrNull yields null
                    // and the cast to a non-null type throws.
                    target = parent.parent.enemies.firstOrNull { it.HP > 0 } as CharacterBase
                }else{
                    target = parent.parent.enemies[0]
                }
                numberX = target.x
                numberY = target.y - 200f
            } else {
                // A friend acting on its own side defaults to party slot 2, with the number at
                // that slot's position.
                target = parent.parent.party.friendsArray[2]
                numberX = 228f + 360f * target.id
                numberY = 225f
            }

        }
    }

    /**
     * Always returns a new array holding every member of the side opposing the executor, including
     * members at 0 HP, regardless of enemyTargetFlag.
     */
    protected fun getCharacterBaseTargetArray(): Array<CharacterBase> {
        val result = Array<CharacterBase>()

        if(executor is Enemy)
            parent.parent.party.friendsArray.forEach{
                result.add(it)
            }
        else
            parent.parent.enemies.forEach{
                result.add(it)
            }

        return result
    }

    abstract fun setSkillName()

    //行動のアップデート
    abstract fun update()

    abstract fun setEffectPosition()

    /**
     * Replaces the target picked in setup. Enemies get their number 190 above them rather than the
     * 200 used in setup, and setEffectPosition then lets the subclass move its effects to match.
     */
    fun setSelectedTarget(selected_target: CharacterBase){
        target = selected_target

        if(target is Friends) {
            numberX = 228f + 360f * target.id
            numberY = 225f
        }else{
            numberX = target.x
            numberY = target.y - 190f
        }


        setEffectPosition()

    }

    /**
     * Gets the base value from executor.calcDamage using the phase's chain and attribute-chain
     * counts, adjusts it with any tower policies, then truncates, displays and applies it, and
     * returns the amount dealt.
     */
    protected fun calcDamage (number_x: Float, number_y: Float, local_target: CharacterBase, rate: Float = 1.0f, penetrate_flag: Boolean = false): Int{
        val suit = executor.judgeAttributeSuit(local_target)
        var damage_float = executor.calcDamage(local_target, penetrate_flag, suit, rate, parent.chain, parent.attributeChain, counterFlag)

        // A negative commandPlaceID means the block sits in no tower slot, so no policy is
        // consulted.
        if(commandBlock.commandPlaceID >= 0){
            val tower_element = parent.commandTower.commandElements[commandBlock.commandPlaceID]
            // A policy applies only to the side its friendsPolicyFlag names, and only
            // TP_element_power_up changes the damage; policies apply in array order, each taking
            // the previous result.
            Loop@for(policy in tower_element.policyArray){
                if(executor is Friends && !policy.friendsPolicyFlag)
                    continue

                if(executor is Enemy && policy.friendsPolicyFlag)
                    continue

                when(policy) {
                    is TP_element_power_up ->
                    {
                        damage_float = policy.evalDamage(damage_float, commandBlock.character.attribute)
                    }

                    else -> continue@Loop
                }
            }

        }

        // Truncates toward zero, so 152.9 becomes 152.
        val damage = damage_float.toInt()


        // A resisted hit is shown in blue and a weak-point hit in red; every other suit is shown
        // in white.
        val color = when(suit){
            "RESIST" ->{
                "BLUE"
            }

            "WEAK" ->{
                "RED"
            }

            else ->{
                "WHITE"
            }
        }

        if(multiTargetFlag) {
            if (local_target is Friends) {
                EffectManager.createEffect(EF_bound_number(damage, 228f + 360f * local_target.id, 225f, color), EffectManager.EffectLayer.TOP)
            }else{
                EffectManager.createEffect(EF_bound_number(damage, local_target.x, local_target.y - 190f, color), EffectManager.EffectLayer.TOP)
            }
        }else{
            EffectManager.createEffect(EF_bound_number(damage, number_x, number_y, color), EffectManager.EffectLayer.TOP)
        }


        // Counters never show chain counts. Normal actions show the chain 55 above the number and
        // the attribute chain 140 above it, but only when each count is positive.
        if(!counterFlag){
            var chain_x = number_x

            if(multiTargetFlag)
                chain_x = DisplayManager.width * 0.5f



            if (parent.chain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.chain, chain_x, number_y - 55f, false), EffectManager.EffectLayer.TOP)
            }

            if (parent.attributeChain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.attributeChain, chain_x, number_y - 140f, true), EffectManager.EffectLayer.TOP)
            }
        }


        // Liveness is read before damage so that an enemy already at 0 HP is not counted a second
        // time.
        val aliveFlag = local_target.HP > 0
        local_target.damageToHP(damage)
        // Only an enemy that this hit brings to 0 HP counts as deleted; friends are never
        // counted here.
        if(aliveFlag && local_target.HP == 0 && local_target is Enemy){
            parent.parent.deletedEnemyCount++

            parent.enemyDeleteFlag = true

        }


        return damage
    }

    /**
     * Uses the same display and defeat bookkeeping as calcDamage but takes the amount as given:
     * there is no formula and no tower policy, and the number is always white. In multi-target
     * mode an enemy's number goes 200 above it, not 190.
     */
    protected fun fixedDamage(number_x: Float, number_y: Float, local_target: CharacterBase, damage: Int){

        if(multiTargetFlag) {
            if (local_target is Friends) {
                EffectManager.createEffect(EF_bound_number(damage, 228f + 360f * local_target.id, 225f, "WHITE"), EffectManager.EffectLayer.TOP)
            }else{
                EffectManager.createEffect(EF_bound_number(damage, local_target.x, local_target.y - 200f, "WHITE"), EffectManager.EffectLayer.TOP)
            }
        }else{
            EffectManager.createEffect(EF_bound_number(damage, number_x, number_y, "WHITE"), EffectManager.EffectLayer.TOP)
        }


        if(!counterFlag){
            var chain_x = number_x

            if(multiTargetFlag)
                chain_x = DisplayManager.width * 0.5f



            if (parent.chain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.chain, chain_x, number_y - 55f, false), EffectManager.EffectLayer.TOP)
            }

            if (parent.attributeChain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.attributeChain, chain_x, number_y - 140f, true), EffectManager.EffectLayer.TOP)
            }
        }


        val aliveFlag = local_target.HP > 0
        local_target.damageToHP(damage)
        if(aliveFlag && local_target.HP == 0 && local_target is Enemy){
            parent.parent.deletedEnemyCount++

            parent.enemyDeleteFlag = true

        }

    }

    /**
     * Healing skips tower policies and defeat bookkeeping, and is always shown in green. Its chain
     * text sits higher than for damage (75 and 175 above the number), and HP changes only after
     * the effects are created.
     */
    protected fun calcHeal(number_x: Float, number_y: Float, local_target: CharacterBase, rate: Float = 1.0f): Int{
        val suit = executor.judgeAttributeSuit(local_target)
        val heal = executor.calcHeal(suit, rate, parent.chain, parent.attributeChain, counterFlag)

        if(multiTargetFlag) {
            if (local_target is Friends) {
                EffectManager.createEffect(EF_bound_number(heal, 228f + 360f * local_target.id, 225f, "GREEN"), EffectManager.EffectLayer.TOP)
            }else{
                EffectManager.createEffect(EF_bound_number(heal, local_target.x, local_target.y - 200f, "GREEN"), EffectManager.EffectLayer.TOP)
            }
        }else{
            EffectManager.createEffect(EF_bound_number(heal, number_x, number_y, "GREEN"), EffectManager.EffectLayer.TOP)
        }

        if(!counterFlag){
            var chain_x = number_x

            if(multiTargetFlag)
                chain_x = DisplayManager.width * 0.5f



            if (parent.chain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.chain, chain_x, number_y - 75f, false), EffectManager.EffectLayer.TOP)
            }

            if (parent.attributeChain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.attributeChain, chain_x, number_y - 175f, true), EffectManager.EffectLayer.TOP)
            }
        }

        local_target.healToHP(heal)
        return heal
    }

    /**
     * Same display path as calcHeal, but it applies the given amount without any formula.
     */
    protected fun fixedHeal(number_x: Float, number_y: Float, local_target: CharacterBase, heal: Int){
        if(multiTargetFlag) {
            if (local_target is Friends) {
                EffectManager.createEffect(EF_bound_number(heal, 228f + 360f * local_target.id, 225f, "GREEN"), EffectManager.EffectLayer.TOP)
            }else{
                EffectManager.createEffect(EF_bound_number(heal, local_target.x, local_target.y - 200f, "GREEN"), EffectManager.EffectLayer.TOP)
            }
        }else{
            EffectManager.createEffect(EF_bound_number(heal, number_x, number_y, "GREEN"), EffectManager.EffectLayer.TOP)
        }

        if(!counterFlag){
            var chain_x = number_x

            if(multiTargetFlag)
                chain_x = DisplayManager.width * 0.5f



            if (parent.chain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.chain, chain_x, number_y - 75f, false), EffectManager.EffectLayer.TOP)
            }

            if (parent.attributeChain > 0) {
                EffectManager.createEffect(EF_chain_string(parent.attributeChain, chain_x, number_y - 175f, true), EffectManager.EffectLayer.TOP)
            }
        }

        local_target.healToHP(heal)
    }

    //カウンター行動をチェックする
    protected fun checkCounterForAnyAction(local_target: CharacterBase): Boolean{

        // Returns false when a counter fired and true otherwise, including when the target is on
        // the executor's own side. An enemy target asks its AI once, and a non-empty string means
        // a counter.
        if (local_target is Enemy && executor is Friends) {
            val result = local_target.enemyAI.counterForAnyAction(parent, executor)

            if (result != "") {
                EffectManager.createEffect(EF_bound_string(result, numberX, numberY), EffectManager.EffectLayer.TOP)
                return false
            }
        } else if (local_target is Friends && executor is Enemy) {
            var return_flag = true

            // Every policy is evaluated even after one has fired, so several counter strings can
            // appear. Policies with attackerTargetFlag are first aimed at the attacker.
            for (elem: CounterPolicy in local_target.counterForAnyActionPolicyArray) {
                if (elem.attackerTargetFlag)
                    elem.target = executor

                val result = elem.eval()

                if (result != "") {
                    EffectManager.createEffect(EF_bound_string(result, numberX, numberY), EffectManager.EffectLayer.TOP)
                    return_flag = false
                }
            }

            return return_flag
        }

        return true
    }

    //カウンター行動をチェックする
    protected fun checkCounterForAttack(local_target: CharacterBase): Boolean{

        // Same contract as checkCounterForAnyAction, but it consults the attack-specific AI hook
        // and policy array.
        if (local_target is Enemy && executor is Friends) {
            val result = local_target.enemyAI.counterForAttack(parent, executor, true)

            if (result != "") {
                EffectManager.createEffect(EF_bound_string(result, numberX, numberY), EffectManager.EffectLayer.TOP)
                return false
            }
        } else if (local_target is Friends && executor is Enemy) {
            var return_flag = true

            for (elem: CounterPolicy in local_target.counterForAttackPolicyArray) {
                if (elem.attackerTargetFlag)
                    elem.target = executor

                val result = elem.eval()

                if (result != "") {
                    EffectManager.createEffect(EF_bound_string(result, numberX, numberY), EffectManager.EffectLayer.TOP)
                    return_flag = false
                }
            }

            return return_flag
        }

        return true
    }

    /**
     * Each action heals autoHealDeal once while autoHealRest is positive; a rest of 3 covers the
     * executor's next three actions.
     */
    private fun autoHeal(){
        if(executor.autoHealRest > 0) {
            executor.healToHP(executor.autoHealDeal)

            val x : Float
            val y : Float
            if(executor is Friends){
                x = 228f + 360f * executor.id
                y = 225f
            }else{
                x = executor.x
                y = executor.y - 200f
            }
            EffectManager.createEffect(EF_bound_number(executor.autoHealDeal, x, y, "GREEN"), EffectManager.EffectLayer.TOP)
            executor.autoHealRest--
        }

    }

    private fun executeIllness(){
        // The status map must contain an "ILLNESS" key, or the !! throws.
        val illness_index = CharacterBase.badStatusMap["ILLNESS"]!!
        val pile = executor.badStatusPiles[illness_index]

        if(pile != 0){
            // One pile costs 10% of HPBase, and each extra pile adds 5%; with HPBase 1000 and 3
            // piles, that is 0.2 * 1000 = 200.
            val damage = (executor.HPBase * (0.1f + 0.05f * (pile - 1))).toInt()
            val aliveFlag = executor.HP > 0
            executor.damageToHP(damage)
            // Illness can defeat an enemy, and that defeat is counted the same way as one from an
            // attack.
            if(aliveFlag && executor.HP == 0 && executor is Enemy){
                parent.parent.deletedEnemyCount++

                parent.enemyDeleteFlag = true

            }

            val x : Float
            val y : Float
            if(executor is Friends){
                x = 228f + 360f * executor.id
                y = 225f
            }else{
                x = executor.x
                y = executor.y - 200f
            }

            EffectManager.createEffect(EF_bound_number(damage, x, y, "WHITE"), EffectManager.EffectLayer.TOP)

        }

    }

    /**
     * The second value of each entry counts remaining actions: it drops by one per teardown, and
     * the entry is removed when it reaches 0, so an entry at 1 ends at this teardown.
     */
    private fun controlBufDebuf(){
        executor.ATKChangeRates.forEach{
            it.second--
        }

        executor.DEFChangeRates.forEach{
            it.second--
        }

        executor.ATKChangeRates.removeAll{it.second == 0}
        executor.DEFChangeRates.removeAll{it.second == 0}

    }



}
