/*
 * Turns a command block's skill name into the action object that carries it out in the execute
 * phase. createAction matches the name exactly against a fixed set of keys and builds one new
 * action object per call, handing each the same phase and command block. Some constructors also
 * get a counter flag of false and a damage rate. The caller gets a fresh object each time, and any
 * name without a branch ends in an exception rather than a default action.
 */
package com.torvovan.gamemain.GameElement.Character.Action

import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Autophagy
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Cell_Sunlight
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Euglena_Gaze
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Flagella_Whip
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Fusion
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_Revenge_Sympathizer
import com.torvovan.gamemain.GameElement.Character.Action.Cell.Action_SandstarDrain
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Araisan_Agressive_Healer
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Araisan_WaterHand
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Fennek_Mikiri
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Fennek_Surprise
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Fennek_Trick
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Koara_Hell
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Koara_Pap
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Koara_Spray
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Kotsume_KirakiraSong
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Lycaon_Disturbance
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Lycaon_OneTwo
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Serval_Claw
import com.torvovan.gamemain.GameElement.Character.Action.Friends.Action_Serval_Jump_Start

object ActionFactory {
    /**
     * Every matching branch returns at once, so the when works as a lookup table and control
     * reaches the throw below only when no key equals the name. Keys are compared as whole
     * strings, so a name with extra spaces or a different suffix does not match a similar key.
     */
    fun createAction(phase: ExecutePhase, command_block: CommandBlock_Base): ActionBase {
        // SkillName is used only as the when subject; the branches read nothing else here and pass
        // the whole command_block on to each action class.
        when (val SkillName = command_block.skillName) {
            "点穴" -> {
                // Action_DEFDownAttack takes its skill name from the command block rather than a
                // fixed string, so it reports this key. The 1.1f becomes the rate it passes to
                // calcDamage.
                return Action_DEFDownAttack(phase, command_block, false, 1.1f)
            }
            "パンチ" -> {
                return Action_Punch(phase, command_block, false, 1.1f)
            }
            "爪" -> {
                return Action_Claw(phase, command_block)
            }
            "かみつき" -> {
                return Action_Bite(phase, command_block)
            }
            "体当たり$2" -> {
                // "体当たり$2" and "体当たり" are separate keys that build different classes,
                // Action_Rush_All and Action_Rush. "投石$2" and "投石" are split the same way.
                return Action_Rush_All(phase, command_block)
            }
            "体当たり" -> {
                // One class serves two keys: "体当たり" builds Action_Rush with 2.0f and "突進" with
                // 1.5f. The float is the only difference between them, so any change to
                // Action_Rush affects both.
                return Action_Rush(phase, command_block, 2.0f)
            }
            "突進" -> {
                return Action_Rush(phase, command_block, 1.5f)
            }
            "投石" -> {
                return Action_Throw_Stone(phase, command_block)
            }
            "投石$2" -> {
                return Action_Throw_Stone_All(phase, command_block)
            }
            "気合" -> {
                return Action_Spirit(phase, command_block, false)
            }
            "力を溜める" -> {
                return Action_PowerCharge(phase, command_block)
            }
            "防御" -> {
                return Action_Guard(phase, command_block)
            }
            "スピードアップ" -> {
                return Action_SpeedUp(phase, command_block)
            }
            //Cell
            "鞭毛ムチ" -> {
                return Action_Flagella_Whip(phase, command_block)
            }
            "オートファジー" -> {
                return Action_Autophagy(phase, command_block)
            }
            "サンドスタードレイン" -> {
                return Action_SandstarDrain(phase, command_block)
            }
            "光合成" -> {
                return Action_Cell_Sunlight(phase, command_block)
            }
            "ユーグレナゲイズ" -> {
                return Action_Euglena_Gaze(phase, command_block)
            }
            //Lycaon
            "伝家の宝刀ワンツー" -> {
                return Action_Lycaon_OneTwo(phase, command_block, false)
            }
            "撹乱の陣" -> {
                return Action_Lycaon_Disturbance(phase, command_block)
            }
            //Kotsume
            "ポーズ・オブ・カウンター" -> {
                return Action_Pose_Counter(phase, command_block)
            }
            "ミラクルキラキラソング" -> {
                return Action_Kotsume_KirakiraSong(phase, command_block)
            }
            //Fennek
            "乱れサプライズクロー" -> {
                return Action_Fennek_Surprise(phase, command_block)
            }
            "余裕綽々の見切り" -> {
                return Action_Fennek_Mikiri(phase, command_block)
            }
            "大胆不敵トリッククロー" -> {
                return Action_Fennek_Trick(phase, command_block)
            }
            //Koara
            "ユーカリスプレー" -> {
                return Action_Koara_Spray(phase, command_block)
            }
            "パップ" -> {
                return Action_Koara_Pap(phase, command_block)
            }
            "ユーカリ地獄" -> {
                return Action_Koara_Hell(phase, command_block)
            }
            "通常攻撃" -> {
                return Action_NormalAttack(phase, command_block)
            }
            "威嚇" -> {
                return Action_Menace(phase, command_block)
            }
            //Serval
            "サーバルジャンプ" -> {
                return Action_Serval_Jump_Start(phase, command_block)
            }
            "マジカルウォーターハンド" -> {
                return Action_Araisan_WaterHand(phase, command_block)
            }
            "アグレッシブヒーラー" -> {
                return Action_Araisan_Agressive_Healer(phase, command_block)
            }
            "原野を駆る尖風" -> {
                // This key is the only one that builds Action_Element_PowerUp, and 1.5f is its
                // only argument beyond phase and command block.
                return Action_Element_PowerUp(phase, command_block, 1.5f)
            }
            "融合" -> {
                return Action_Fusion(phase, command_block)
            }
            "烈風のサバンナクロー" -> {
                return Action_Serval_Claw(phase, command_block)
            }
            "クリティカルアッパー" -> {
                // Like the first two branches, this passes false for the counter flag explicitly.
                // Its 2.5f is the largest float given to any constructor in this table.
                return Action_Upper(phase, command_block, false, 2.5f)
            }
            "報復のシンパサイザー" -> {
                return Action_Revenge_Sympathizer(phase, command_block)
            }
        }
        // Reached only when no branch matched. The generic Exception carries no skill name, so a
        // caller that catches it cannot tell which name was rejected. A new skill needs its own
        // branch above, or it fails here.
        throw Exception("Illegal Action!!")
    }
}
