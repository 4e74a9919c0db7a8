/*
 * Chooses the enemy AI implementation for a battle. It branches on the selected game mode and then
 * matches a string key against known stages or rivals. Story mode uses path directly as the key.
 * Scout mode prefixes it with the rival's name. Any unmatched key gets EnemyAI_Dummy instead of an
 * error, while an unhandled game mode throws.
 */
package com.torvovan.gamemain.GameElement.Character.enemyAI

import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameMain

object EnemyAIFactory {

    fun createEnemyAI(game_main: GameMain, enemy: Enemy, path: String): EnemyAIBase {
        // Only STORY and SCOUT are supported. Any other mode throws IllegalStateException.
        return when (game_main.selectedGameMode) {
            GameMain.GameMode.STORY -> createEnemyAI_Story(enemy, path)
            GameMain.GameMode.SCOUT -> createEnemyAI_Scout(game_main, enemy, path)
            else -> throw IllegalStateException("Unknown GameMode!!")
        }
    }

    /**
     * The keys stage1_4_1, stage1_4_2 and stage1_4_3 all build the same EnemyAI_stage1_4_all
     * class. Any path not listed falls to the dummy AI.
     */
    private fun createEnemyAI_Story(enemy: Enemy, path: String) : EnemyAIBase = when(path) {
        "stage1_1_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_1_1(
            enemy
        )
        "stage1_2_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_2_1(
            enemy
        )
        "stage1_3_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_3_1(
            enemy
        )
        "stage1_4_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_4_all(
            enemy
        )
        "stage1_4_2" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_4_all(
            enemy
        )
        "stage1_4_3" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_4_all(
            enemy
        )
        "stage1_5_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_5_1(
            enemy
        )
        "stage1_6_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Story1.EnemyAI_stage1_6_1(
            enemy
        )
        else -> EnemyAI_Dummy(enemy)
    }

    /**
     * Keys combine the rival and the path. For example, rivalName "koara" with path "easy_1" gives
     * "koara_easy_1". Each listed rival has only an easy_1 entry, and any other combination yields
     * the dummy AI.
     */
    private fun createEnemyAI_Scout(game_main: GameMain, enemy: Enemy, path: String) : EnemyAIBase {
        val rival_name = game_main.rivalName
        val new_path = "${rival_name}_$path"
        return when(new_path) {
            "araisan_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Araisan.EnemyAI_araisan_easy(
                enemy
            )
            "koara_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Koara.EnemyAI_koara_easy(
                enemy
            )
            "koarikui_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Koarikui.EnemyAI_koarikui_easy(
                enemy
            )
            "fennek_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Fennek.EnemyAI_fennek_easy(
                enemy
            )
            "kotsume_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Kotsume.EnemyAI_kotsume_easy(
                enemy
            )
            "serval_easy_1" -> com.torvovan.gamemain.GameElement.Character.enemyAI.Scout.Serval.EnemyAI_serval_easy(
                enemy
            )
            else -> EnemyAI_Dummy(enemy)
        }
    }

    /**
     * Fallback AI that always returns the same skill name at place 14, without checking whether
     * that slot is already set, and targets a random living party member.
     */
    class EnemyAI_Dummy(parent: Enemy) : EnemyAIBase(parent) {    // ダミー
        override fun chooseSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
            return Pair("ダミー", 14)
        }

        override fun chooseTarget(skill_name: String) : Friends {
            return getTargetRandom()
        }

        /**
         * These overrides return the same empty string as the base-class defaults.
         */
        override fun counterForAnyAction(phase: ExecutePhase, friends: Friends): String {
            return ""
        }

        override fun counterForAttack(phase: ExecutePhase, friends: Friends, own_target_flag: Boolean): String {
            return ""
        }
    }

}
