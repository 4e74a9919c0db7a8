/*
 * Defines a party member whose level comes from save data and whose HP, ATK, DEF and command count
 * are taken from the CSV column matching that level. Skills are added only when the level meets
 * each skill's required level. update and draw do nothing here, and the texture key is the
 * upper-cased name.
 */
package com.torvovan.gamemain.GameElement.Character

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.GameElement.Character.Policy.CounterPolicy.CounterPolicy
import com.badlogic.gdx.utils.Array
import java.util.Locale

open class Friends(name: String, memberID: Int) : CharacterBase(name, memberID) {
    override fun dispose() {
        mesh.dispose()
        iconMesh.dispose()
    }

    /* 読み込みファイルのパス設定 */
    override fun setParamFilepath(name: String) {
        // LV must be loaded before parsing, since the stat columns are indexed by it; with no
        // saved value it defaults to 1.
        LV = SaveDataManager.loadData("${name}_l", 1)
        paramFilePath = "texts/friends_data/$name.csv"
    }

    /**
     * Row 0 field 0 is the name; rows 2 to 4 use column LV, e.g. LV 3 reads the fourth field; row
     * 15 field 1 is the crop top.
     */
    override fun setParameterFromCSV(split_content: List<String>) {
        /* キャラクター名取得 */
        val name_str = split_content[0].split(',')
        characterName = name_str[0]
        /* HP取得 */
        val hp_str = split_content[2].split(',')
        HP = hp_str[LV].toInt()
        HPBase = HP
        /* 攻撃力、防御力取得 */
        val atk_str = split_content[3].split(',')
        ATK = atk_str[LV].toInt()
        val def_str = split_content[4].split(',')
        DEF = def_str[LV].toInt()
        /* テクスチャ切り抜き位置取得 */
        val texture_region_top_str = split_content[15].split(',')
        this.textureRegionTop = texture_region_top_str[1].toFloat()
    }

    override fun update() {}
    override fun draw() {}

    override fun setCommandCountFromCSV(split_content: List<String>) {
        val command_count = split_content[14].split(',')
        // The command count also varies by level.
        commandCount = command_count[LV].toInt()
    }

    /**
     * Reads rows from 17 until "<END>"; a skill is stored as (name, (field 2, field 3)) only when
     * LV is at least its field 1.
     */
    override fun getSkillList(split_content: List<String>): Array<Pair<String, Pair<String, String>>> {
        /* タイトルなどを読み飛ばしてスキル部分の位置までスキップ */
        val first_skill_index = 17
        /* スキル部分の読み込み */
        var skill_index = first_skill_index
        // スキル名とアイコンテクスチャを保存する
        loadLoop@while (true) {
            /* csvのスキル行を読み取る */
            val skill_line = split_content[skill_index].split(',')
            when (skill_line[0]) {
                "<END>" -> {
                    /* スキル部分読み終わり */
                    break@loadLoop
                }
                else -> {
                    /* 現在のレベルで使用可能なスキルだったら登録 */
                    if (LV >= skill_line[1].toInt()) {
                        skillList.add(Pair(skill_line[0], Pair(skill_line[2], skill_line[3])))
                    }
                }
            }
            skill_index++
        }
        return skillList
    }

    val counterForAnyActionPolicyArray = Array<CounterPolicy>()
    val counterForAttackPolicyArray = Array<CounterPolicy>()

    /* 初期化コード */
    init {
        readFiles()
        // Built from the constructor name, e.g. "alice" becomes "ALICE".
        textureKey = name.uppercase(Locale.getDefault())
    }

}
