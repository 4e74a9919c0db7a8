/*
 * Holds a battle character's stats, buffs, status-ailment state and attribute, and loads them from
 * a CRLF-separated CSV parameter file. readFiles asks the subclass for the file path, then fills
 * fields from fixed rows: row 0 is the name, row 5 the attribute and rows 6 to 13 the ailment
 * resistances, while subclasses parse parameters, command count and skills. Battle code calls
 * calcDamage or calcHeal, which combine a level-based random roll, buff multipliers, attribute
 * affinity, guard and chain bonuses, and then applies the result through damageToHP or healToHP.
 * judgeBadStatusHit rolls hit and resistance checks, adds to the ailment piles and spawns a text
 * effect.
 */
package com.torvovan.gamemain.GameElement.Character

import com.torvovan.gamemain.Effect.Battle.System.EF_bad_status_string
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.MutablePair
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Array
import com.thesecretpie.shader.ShaderManager
import java.io.FileNotFoundException
import kotlin.math.pow

/**
 * キャラクターの基底クラス
 * コンストラクタでキャラクター名を渡してそれがパラメータファイルの名前になる
 */
abstract class CharacterBase(val name: String, var id: Int) {
    //////////////////////
    // コンパニオンオブジェクト
    //////////////////////

    /**
     * 状態異常のCSVと対応しているマップ
     */
    companion object {
        /**
         * The values index badStatusResistances and badStatusPiles, and their order matches CSV
         * rows 6 to 13. judgeBadStatusHit uses getValue, so a name missing from this map throws
         * NoSuchElementException.
         */
        val badStatusMap: Map<String, Int> = mapOf(
            "ILLNESS" to 0,
            "MISFIRE" to 1,
            "OBLIVION" to 2,
            "DONTACTION" to 3,
            "CONFUSE" to 4,
            "CURSE" to 5,
            "DONTTHINK" to 6,
            "SLOW" to 7
        )
    }

    ////////////////////////
    // プロパティ関連
    ////////////////////////

    /**
     * キャラクターの能力関連のプロパティ群
     */
    var ATK: Int = 0 //攻撃力
    var DEF: Int = 0 //防御力
    var HP: Int = 0 //現在のHP
    var HPBase: Int = 0 //初期HP
    var LV: Int = 0 //レベル
    var autoHealDeal: Int = 0 //毒やHP自動回復で一定数受けるダメージ・回復量
    var autoHealRest: Int = 0 //毒やHP自動回復の残り回数
    var commandCount: Int = 0 //各キャラクターが有するコマンドの数
    protected var counter: Int = 0

    /**
     * キャラクターの状態・描画に関するプロパティ
     */
    var guardFlag: Boolean = false //防御モードかどうか
    var textureRegionTop: Float = 0.0F //テクスチャ領域の上端
    var x: Float = 0.0F //画像の位置
    var y: Float = 0.0F

    /**
     * スキルリスト
     */
    val skillList: Array<Pair<String, Pair<String, String>>> =
        Array() //各キャラクターのスキルを格納

    /**
     * Percentages read from the CSV. judgeBadStatusHit scales each by 0.01, so 0 blocks nothing
     * and 100 makes almost every roll fail.
     */
    var badStatusResistances: kotlin.Array<Int> =
        arrayOf(0,  //ILLNESS
            0,  //MISFIRE
            0,  //OBLIVION
            0,  //DONTACTION
            0,  //CONFUSE
            0,  //CURSE
            0,  //DONTTHINK
            0 //SLOW
        ) //各状態異常の耐性を格納する配列

    /**
     * 各状態異常の積り重ねを格納する
     */
    var badStatusPiles: kotlin.Array<Int> =
        arrayOf(0,  //ILLNESS
            0,  //MISFIRE
            0,  //OBLIVION
            0,  //DONTACTION
            0,  //CONFUSE
            0,  //CURSE
            0,  //DONTTHINK
            0 //SLOW
        ) //各状態異常の積み重ね

    /**
     * 各キャラクターの攻撃力・防御力の変化率(バフ／デバフ)を格納する
     */
    var ATKChangeRates: Array<MutablePair<Float, Int>> = Array()
    /**
     * In each entry, first is a multiplier: above 1.0 counts as a buff and below 1.0 as a debuff.
     * The Int in second is not read in this class.
     */
    var DEFChangeRates: Array<MutablePair<Float, Int>> = Array()

    /**
     * ファイル関連のプロパティ
     */
    protected var paramFilePath = "" //パラメータファイルのパス
    var textureKey = "" //キャラクターのテクスチャのキー

    /**
     * Read once, when the character object is constructed.
     */
    protected val shaderManager: ShaderManager = ShaderDrawManager.shaderManager //シェーダーマネージャーの参照

    /**
     * キャラクターの基本情報
     */
    var characterName = "" //キャラクター名

    /**
     * Stays NOTHING until setAttributeFromCSV runs.
     */
    var attribute: Attributes = Attributes.NOTHING //キャラクターの属性

    enum class Attributes {
        NOTHING,
        WIND,
        EARTH,
        WATER,
        HOLY,
        DARK
    }

    /**
     * キャラクターの攻撃力のバフ／デバフ数を数える
     */
    fun checkATKChangeCount(buf_flag: Boolean): Int {
        // An entry of exactly 1.0 is counted by neither a buff nor a debuff call.
        val count = ATKChangeRates.count {
            if (buf_flag) {
                it.first > 1.0f
            } else {
                it.first < 1.0f
            }
        }

        return count
    }

    /**
     * キャラクターの防御力のバフ／デバフ数を数える
     */
    fun checkDEFChangeCount(buf_flag: Boolean): Int {
        val count = DEFChangeRates.count {
            if (buf_flag) {
                it.first > 1.0f
            } else {
                it.first < 1.0f
            }
        }

        return count
    }

    /**
     * ダメージ計算の際に利用する攻撃力にバイアスを適用した結果を返す
     */
    fun calcATKChangeRateResult(): Float {
        // Product of every multiplier; an empty list gives 1.0, and rates 1.2 and 0.5 give 0.6.
        var result = 1.0f

        ATKChangeRates.forEach {
            result *= it.first
        }

        return result
    }

    /**
     * ダメージ計算の際に利用する防御力にバイアスを適用した結果を返す
     */
    fun calcDEFChangeRateResult(): Float {
        var result = 1.0f

        DEFChangeRates.forEach {
            result *= it.first
        }

        return result
    }

    /**
     * パラメータファイルを用いてプロパティをセットする
     */
    protected fun readFiles() {
        //パラメータファイル名を代入
        setParamFilepath(name)

        // With an empty name, only the path setter runs, so every stat keeps its default and
        // iconTex stays uninitialized.
        if (name == "") {
            return
        } else {
            //ステータス読み取りと設定
            val file_handle: FileHandle = Gdx.files.internal(paramFilePath)
            if (!file_handle.exists()) throw FileNotFoundException("Parameter File Not Found!")
            val content: String = file_handle.readString()
            // Splits only on CRLF; a file with LF-only line endings becomes a single line, and the
            // fixed-row reads below then fail with an index error.
            val split_content: List<String> = content.split("\r\n")

            //パラメータのセット
            setCharacterNameFromCSV(split_content)
            setParameterFromCSV(split_content) //パラメータ読み取りと設定
            setAttributeFromCSV(split_content)
            setResistanceFromCSV(split_content)
            setCommandCountFromCSV(split_content)
            getSkillList(split_content) //スキルリスト読み取りと設定
        }
    }

    /**
     * キャラクターのパラメータファイルから呼び出し名をセットする
     */
    private fun setCharacterNameFromCSV(split_content: List<String>) {
        //各コマンドのパラメータを取得
        val name_str = split_content[0].split(',')

        // The first comma-separated field of row 0 becomes the display name.
        characterName = name_str[0]
    }

    /**
     * キャラクターのパラメータファイルから属性を取得する
     */
    private fun setAttributeFromCSV(split_content: List<String>) {
        //キャラ属性
        val attribute_str = split_content[5].split(',')

        //キャラクターの属性を取得
        when (attribute_str[1]) {
            "wind" -> {
                // The second field of row 5 must match exactly in lowercase. Any other value,
                // including a different case, falls to NOTHING with the empty icon.
                attribute = Attributes.WIND
                iconTex = ResourceManager.getTexture("WIND_ICON")
            }
            "water" -> {
                attribute = Attributes.WATER
                iconTex = ResourceManager.getTexture("WATER_ICON")
            }
            "holy" -> {
                attribute = Attributes.HOLY
                iconTex = ResourceManager.getTexture("HOLY_ICON")
            }
            "earth" -> {
                attribute = Attributes.EARTH
                iconTex = ResourceManager.getTexture("EARTH_ICON")
            }
            "dark" -> {
                attribute = Attributes.DARK
                iconTex = ResourceManager.getTexture("DARK_ICON")
            }
            else -> {
                attribute = Attributes.NOTHING
                iconTex = ResourceManager.getTexture("EMPTY_ICON")
            }
        }
    }

    /**
     * キャラクターのパラメータファイルから状態異常耐性を取得する
     */
    private fun setResistanceFromCSV(split_content: List<String>) {
        //状態異常の耐性の読み込み
        val start = 6
        // end is exclusive, so rows 6 through 13 fill the eight resistance slots. toInt throws
        // NumberFormatException on a non-numeric field.
        val end = 14
        for (i in start until end) {
            val resistance = split_content[i].split(',')
            badStatusResistances[i - start] = resistance[1].toInt()
        }
    }

    ////////////////////////
    // 各ステータスの数値を操作するためのメソッド群
    ////////////////////////

    /**
     * キャラクターに対して通常攻撃・スキルを使い与えるダメージを計算する
     */
    fun calcDamage(
        target: CharacterBase,
        penetrate_flag: Boolean,
        suit: String,
        rate: Float,
        chain: Int,
        attribute_chain: Int,
        counter_flag: Boolean
    ): Float {
        //攻撃時のバフ・デバフを適用した、実質的な自身の攻撃力
        // 攻撃力は整数値なのでInt型にキャストしておく.
        var atk_tmp: Float = this.ATK.toFloat()
        // The multipliers apply before truncation, so ATK 100 with rates 1.25 and 0.9 gives 112.5,
        // truncated to 112.
        ATKChangeRates.forEach {
            atk_tmp = atk_tmp * it.first
        }
        val atk_actual = atk_tmp.toInt()

        //乱数を利用した項
        val lvd = 2 * LV + 5

        //ダメージ計算の基本値
        var basic: Float = atk_actual + ((atk_actual / 2.0f + (MathUtils.random((lvd - 5), (lvd + 57)))) * LV * LV * 3.0f) / 256.0f

        //属性ダメージの計算
        if (suit == "WEAK") {
            // Example: ATK 112, LV 10 gives lvd 25 and a random integer from 20 to 82. A roll of
            // 50 gives 112 + (56 + 50) × 300 / 256 ≈ 236.2. WEAK raises this by half, RESIST cuts
            // it to 75%, and any other string leaves it unchanged.
            basic = basic * 1.5f
        } else if (suit == "RESIST") {
            basic = basic * 0.75f
        }

        //ガードしているかどうか
        if (target.guardFlag) {
            // A guarding target halves the damage, applied before the skill rate.
            basic = basic * 0.5f
        }

        //スキル攻撃のダメージ倍率の適用
        basic = basic * rate

        //反撃ではない場合(反撃時は連鎖計算が行われない)
        if (!counter_flag) {
            //通常攻撃連鎖のダメージ増加
            if (chain > 0) {
                // Chain 1 gives ×1.1 and chain 3 gives ×1.3.
                basic *= (1.1f + 0.1f * (chain - 1))
            }

            //相性連鎖のダメージ増加
            if (attribute_chain > 0) {
                // The multiplier is computed in Double and then narrowed, so attribute_chain 2
                // gives ×1.21.
                basic *= 1.1.pow(attribute_chain).toFloat()
            }
        }

        //貫通効果が発動しているかどうかの判断
        if (!penetrate_flag) {
            var def_tmp: Float = target.DEF.toFloat()
            target.DEFChangeRates.forEach {
                def_tmp = def_tmp * it.first
            }

            val def_actual: Int = def_tmp.toInt()

            // The target's DEF goes through its own multipliers and is truncated. With DEF 55 and
            // basic 200, this gives 200 × 200 / 256 + 1 = 157.25. A penetrating attack skips the
            // defense reduction and the +1. The Float is returned without rounding.
            basic = (255.0f - def_actual) * basic / 256.0f + 1.0f
        }

        return basic
    }

    /**
     * キャラクター自身のステータス・相手の状態を利用して回復量を計算する
     */
    fun calcHeal(suit: String, rate: Float, chain: Int, attribute_chain: Int, counter_flag: Boolean): Int {
        //乱数を利用した項
        val lvd: Int = 2 * LV + 5

        //回復量計算の基本値
        var basic =
            ATK + ((ATK / 2.0f) + (MathUtils.random((lvd - 5), (lvd + 57)))) * LV * LV * 3.0f / 256.0f

        //属性による回復量の計算
        if (suit == "RESIST") {
            // Unlike calcDamage, RESIST raises healing by half and WEAK changes nothing. The ATK
            // used here is the raw stat, without ATKChangeRates.
            basic = basic * 1.5f
        }

        //スキルの倍率の適用
        basic = basic * rate

        //反撃ではない場合(反撃時は連鎖計算が行われない)
        if (!counter_flag) {
            //通常攻撃連鎖の回復量増加
            if (chain > 0) {
                basic *= (1.1f + 0.1f * (chain - 1))
            }

            //相性連鎖の回復量増加
            if (attribute_chain > 0) {
                basic *= 1.1.pow(attribute_chain).toFloat()
            }
        }

        // The conversion truncates toward zero, so 157.9 heals 157.
        return basic.toInt()
    }

    /**
     * キャラクターにダメージを与える
     */
    fun damageToHP(damage: Int) {
        this.HP -= damage

        // Only the lower bound is enforced here, so HP never ends below 0 after damage.
        if (this.HP < 0) this.HP = 0
    }

    /**
     * キャラクターを回復させる
     */
    fun healToHP(heal: Int) {
        this.HP += heal

        // HP is capped at HPBase, the initial HP loaded for the character.
        if (this.HP > this.HPBase) this.HP = this.HPBase
    }

    /**
     * 相手と自身の属性から属性相性を判断する
     */
    fun judgeAttributeSuit(target: CharacterBase): String {
        //属性相性の判断
        when (this.attribute) {
            // WIND beats WATER, WATER beats EARTH and EARTH beats WIND, while HOLY and DARK beat
            // each other. A matching attribute resists, and any other pair falls through to
            // NORMAL. The returned strings are the suit values calcDamage and calcHeal test.
            Attributes.WIND -> {
                if (target.attribute == Attributes.WIND) {
                    return "RESIST"
                } else if (target.attribute == Attributes.WATER) {
                    return "WEAK"
                }
            }
            Attributes.EARTH -> {
                if (target.attribute == Attributes.EARTH) {
                    return "RESIST"
                } else if (target.attribute == Attributes.WIND) {
                    return "WEAK"
                }
            }
            Attributes.WATER -> {
                if (target.attribute == Attributes.WATER) {
                    return "RESIST"
                } else if (target.attribute == Attributes.EARTH) {
                    return "WEAK"
                }
            }
            Attributes.HOLY -> {
                if (target.attribute == Attributes.HOLY) {
                    return "RESIST"
                } else if (target.attribute == Attributes.DARK) {
                    return "WEAK"
                }
            }
            Attributes.DARK -> {
                if (target.attribute == Attributes.DARK) {
                    return "RESIST"
                } else if (target.attribute == Attributes.HOLY) {
                    return "WEAK"
                }
            }
            else -> {
                return "NORMAL"
            }
        }

        return "NORMAL"
    }

    /**
     * 状態異常の命中判定を行う
     */
    fun judgeBadStatusHit(bad_status_name: String, hit_rate: Float, add_count: Int): Boolean {
        //状態異常確率の判定
        var judge = MathUtils.random(0.0f, 1.0f)
        // With hit_rate 0.3, a roll above 0.3 misses before any resistance check.
        if (judge > hit_rate) {
            //状態異常の命中に失敗した場合
            return false
        }

        //状態異常耐性の判定
        val bad_status_index: Int = badStatusMap.getValue(bad_status_name)

        //乱数を生成して耐性判定.judge変数を再利用
        judge = MathUtils.random(0.0f, 1.0f)

        //耐性判定と合格不合格の出力
        if (judge > 1.0f - badStatusResistances[bad_status_index] * 0.01f) {
            // With resistance 30, a second roll above 0.7 is blocked, so about 30% of hits are
            // resisted.
            return false
        } else {
            //状態異常を蓄積させる。
            badStatusPiles[bad_status_index] += add_count
            // Piles stack across hits but never exceed 9.
            if (badStatusPiles[bad_status_index] > 9) badStatusPiles[bad_status_index] = 9

            //ここで状態異常になったことを表す文字表示
            val str_x: Float
            val str_y: Float

            // Friends are placed in fixed slots by id, so id 1 gives x = 588. Other characters
            // show the text 100 units above their own position.
            if (this is Friends) {
                str_x = 228.0f + 360.0f * this.id
                str_y = 330.0f
            } else {
                str_x = x
                str_y = y + 100.0f
            }

            // The effect goes on the top layer, so the text draws over the characters.
            EffectManager.createEffect(
                EF_bad_status_string(
                    str_x, str_y, bad_status_name
                ),
                EffectManager.EffectLayer.TOP
            )

            return true
        }
    }

    /**
     * キャラクター固有のパラメータを読み取る
     */
    protected abstract fun setParameterFromCSV(split_content: List<String>)

    /**
     * スキルの文字列のリストを作成し、配列で返す
     */
    abstract fun getSkillList(split_content: List<String>): Array<Pair<String, Pair<String, String>>>

    /**
     * 各キャラクターが有するコマンドの数をセットする
     */
    abstract fun setCommandCountFromCSV(split_content: List<String>)

    /**
     * Assigned only in setAttributeFromCSV. Reading it before readFiles has loaded a non-empty
     * name throws UninitializedPropertyAccessException.
     */
    protected lateinit var iconTex: Texture
    protected lateinit var mesh: Mesh //キャラクターのメッシュ
    protected lateinit var iconMesh: Mesh //キャラクターのアイコンのメッシュ

    /**
     * readFiles calls this first, so paramFilePath must be set here before the file is opened.
     */
    protected abstract fun setParamFilepath(name: String) //パラメータファイルのパスをセットする

    abstract fun draw() //画像の描画

    abstract fun dispose()

    abstract fun update()

}
