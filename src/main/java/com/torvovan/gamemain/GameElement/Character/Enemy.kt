/*
 * Defines a battle enemy whose level, stats, sprite placement, texture crop, command count and
 * skills are parsed from fixed rows of a CSV, and whose AI is chosen by the base name of that
 * file. Each frame, update advances a counter that spawns the name effect and, 180 frames later,
 * the HP-bar effect, and it checks taps on the sprite while the battle screen is not showing its
 * prepare-phase front. Once HP is 0, update switches to a death sequence that bursts light effects
 * and fades the sprite over 30 frames, and draw renders it through the alpha shader instead. While
 * alive, draw also overlays bad-status icons and ATK/DEF change-rate percentages.
 */
package com.torvovan.gamemain.GameElement.Character

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_enemy_hp_bar
import com.torvovan.gamemain.Effect.Battle.System.EF_enemy_name
import com.torvovan.gamemain.Effect.Common.EF_effect_light
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.Prepare.CommandTower_Prepare
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIBase
import com.torvovan.gamemain.GameElement.Character.enemyAI.EnemyAIFactory
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.ShaderDrawManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.utils.Array

/**
 * A positive orderX replaces the CSV position; nameAppearTime is the counter value at which the
 * name effect is spawned.
 */
class Enemy(
        val parent: ScreenEx,
        name: String,
        private val nameAppearTime: Int,
        id: Int, private val orderX: Float = 0f, private val orderY: Float = 0f
) : CharacterBase(name, id) {
    /**
     * Frees the two meshes built in setParameterFromCSV.
     */
    override fun dispose() {
        mesh.dispose()
        iconMesh.dispose()
    }

    /* 読み込みファイルのパス設定 */
    override fun setParamFilepath(name: String) {
        // The name is used as the path unchanged, so callers pass a full file path.
        paramFilePath = name
    }

    /**
     * Each row is read as "label,value" and only field 1 is used: rows 1 to 4 give LV, HP, ATK and
     * DEF, row 15 the texture key, rows 16 and 17 the position, and row 18 the crop top.
     */
    override fun setParameterFromCSV(split_content: List<String>) {
        /* レベル読み込み */
        LV = split_content[1].split(',')[1].toInt()
        /* HP、攻撃力、防御力 */
        HP = split_content[2].split(',')[1].toInt()
        // Records the starting HP as the base value.
        HPBase = HP
        ATK = split_content[3].split(',')[1].toInt()
        DEF = split_content[4].split(',')[1].toInt()

        /* 画像 */
        textureKey = split_content[15].split(',')[1]
        val img = Sprite(ResourceManager.getTexture(textureKey))

        /* 画像四角形 */
        if (orderX > 0f) {
            // Only a positive orderX selects the given coordinates; 0 or a negative value falls
            // back to the CSV position.
            x = orderX
            y = orderY
        } else {
            // CSV positions are fractions of the display, e.g. 0.5 on a width of 1280 gives x =
            // 640.
            x = DisplayManager.width * (split_content[16].split(',')[1]).toFloat()
            y = DisplayManager.height * (split_content[17].split(',')[1]).toFloat()
        }
        // The quad is sized to the texture's pixel size, so the mesh matches the image one to one.
        mesh = ShaderDrawManager.createQuadPolygon_PositionUV(x, y, img.width, img.height)

        /* アイコン */
        iconMesh = ShaderDrawManager.createQuadPolygon_PositionUV(x + 200f, y - 225f, 64f, 64f)

        /* テクスチャ切り抜き位置 */
        this.textureRegionTop = (split_content[18].split(',')[1]).toFloat()
    }

    override fun setCommandCountFromCSV(split_content: List<String>) {
        val command_count = split_content[14].split(',')
        commandCount = command_count[1].toInt()
        // The per-turn count starts equal to the loaded command count.
        commandCountOfTurn = commandCount
    }

    override fun update() {
        if (HP == 0) {
            /* 以後の処理は死にエネミーの処理なので無視 */
            deleteProcess()
        } else {
            // Each effect fires on the single frame the counter equals its trigger value.
            when (counter) {
                nameAppearTime -> {
                    EffectManager.createEffect(EF_enemy_name(characterName, x, y - 250f), EffectManager.EffectLayer.MIDDLE)
                }
                // The HP bar appears 180 frames after the name.
                nameAppearTime + 180 -> {
                    EffectManager.createEffect(EF_enemy_hp_bar(this, x - 196f, y - 340f), EffectManager.EffectLayer.MIDDLE)
                }
            }
            counter++
            if (counter == Int.MAX_VALUE) counter = nameAppearTime + 181
            // Taps are handled only on a BattleScreen whose prepare-phase front is not shown.
            if (parent is BattleScreen && !parent.preparePhaseShowFrontFlag) {
                controlTouch() // タッチ・クリック操作
            }
        }
    }

    /**
     * deleteCounter counts frames spent at 0 HP: frames 0 to 59 only wait, frame 60 plays the
     * defeat sound and scatters 100 lights in a 400 by 400 square around the sprite, and frames 60
     * to 89 lower the alpha.
     */
    private fun deleteProcess() {
        if (deleteCounter == 60) {
            ResourceManager.playSE("DEFEAT")
            for (i in 0..99) {
                val px = MathUtils.random(x - 200f, x + 200f)
                val py = MathUtils.random(y - 200f, y + 200f)
                val appear_lv = 1
                val stay_duration = 30
                EffectManager.createEffect(EF_effect_light(px, py, 10f, 20f, appear_lv, stay_duration), EffectManager.EffectLayer.TOP)
            }
        }
        if (deleteCounter in 60..89) { // 30フレームかけて消える
            // Thirty steps of 0.033 take alpha from 1 to about 0.01.
            deleteAlpha -= 0.033f
        }
        // The counter keeps rising after 89 with no further effect.
        deleteCounter++
    }

    /**
     * Blending is on only while the meshes render; the end call closes whichever shader the chosen
     * helper began last.
     */
    override fun draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        if (HP == 0) {
            drawCharacterAtDeleting()
        } else {
            drawCharacterNormal()
        }
        shaderManager.end()
        Gdx.gl.glDisable(GL20.GL_BLEND)
        // Icons and rates are drawn only while alive.
        if (HP > 0) {
            drawBadStatusIcons()
            drawStatusRates()
        }

    }

    /**
     * The ALPHA shader fades the whole sprite by deleteAlpha; the icon mesh is not drawn in this
     * state.
     */
    private fun drawCharacterAtDeleting() {
        shaderManager.begin("ALPHA")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        shaderManager.setUniformf("alpha_u", deleteAlpha)
        shaderManager.setUniformf("color_u", 0f, 0f, 0f, 0f)
        shaderManager.setUniformf("forward_alpha", 1f)
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)
    }

    /**
     * Two passes share the NORMAL shader: the character mesh, then the icon mesh with iconTex; the
     * second pass is left open for draw to end.
     */
    private fun drawCharacterNormal() {
        // テクスチャ
        shaderManager.begin("NORMAL")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", ResourceManager.getTexture(textureKey))
        mesh.render(shaderManager.current, GL20.GL_TRIANGLES)

        // The first pass must be closed before the shader is begun again for the icon.
        shaderManager.end()
        // アイコン
        shaderManager.begin("NORMAL")
        shaderManager.setUniformMatrix("projection_matrix", DisplayManager.batch.projectionMatrix)
        shaderManager.setUniformTexture("texture", iconTex)
        iconMesh.render(shaderManager.current, GL20.GL_TRIANGLES)
    }

    private fun drawBadStatusIcons() {
        DisplayManager.draw {
            if (showBadStatusIconFlag) {
                // Icon i is paired with badStatusPiles[i]; a pile of 0 draws at 0.375 alpha, and
                // the count text is added only for piles above 1.
                badStatusIcons.withIndex().forEach { (i, elem) ->
                    val pile = badStatusPiles[i]
                    // 該当バッドステータスが無ければ半透明で描く
                    if (pile > 0) {
                        elem.draw(DisplayManager.batch)
                    } else {
                        elem.draw(DisplayManager.batch, 0.375f)
                    }
                    if (pile > 1) font.draw(DisplayManager.batch, pile.toString(), elem.x + elem.width * 0.5f, elem.y + elem.height)
                }
            }
        }
    }

    /**
     * Labels are centred on x + 198 using the measured text width; the DEF block sits 90 px below
     * ATK and each percentage 35 px below its label.
     */
    private fun drawStatusRates() = DisplayManager.draw {
        val baseX = x + 198f
        val baseY = y - 20f
        /* ATK変動倍率表示 */
        run {
            // 変動倍率に応じたフォントを選択する
            val atk_change_rate = calcATKChangeRateResult()
            val target_font: BitmapFont
            // Red marks a rate below 1, blue above 1, the plain font exactly 1.
            if (atk_change_rate < 1f) {
                target_font = fontRed
            } else if (atk_change_rate > 1f) {
                target_font = fontBlue
            } else {
                target_font = font
            }
            // ATKの文字を描画
            layout.setText(target_font, "ATK")
            target_font.draw(DisplayManager.batch, "ATK", baseX - (layout.width * 0.5f), baseY)
            // 変動後のATKを％で描画
            val atk_change_rate_str = "${(atk_change_rate * 100).toInt()}%"
            layout.setText(target_font, atk_change_rate_str)
            target_font.draw(DisplayManager.batch, atk_change_rate_str, baseX - (layout.width * 0.5f), baseY - 35f)
        }
        /* DEF変動倍率表示 */
        run {
            val DEF_offset = -90f
            // 変動倍率に応じたフォントを選択する
            val def_change_rate = calcDEFChangeRateResult()
            val target_font: BitmapFont
            if (def_change_rate < 1f) {
                target_font = fontRed
            } else if (def_change_rate > 1f) {
                target_font = fontBlue
            } else {
                target_font = font
            }
            // DEFの文字を描画
            layout.setText(target_font, "DEF")
            target_font.draw(DisplayManager.batch, "DEF", baseX - (layout.width * 0.5f), baseY + DEF_offset)
            // 変動後のDEFを％で描画
            val def_change_rate_str = "${(def_change_rate * 100).toInt()}%"
            layout.setText(target_font, def_change_rate_str)
            target_font.draw(DisplayManager.batch, def_change_rate_str, baseX - (layout.width * 0.5f), baseY + DEF_offset - 35f)
        }
    }

    /**
     * The hit box spans x ± 256 and y - 256 to y + 128; a hit plays a sound, sets the config flag
     * and spawns the character-only window effect.
     */
    private fun controlTouch() {
        /***********************************************
         * タップ操作
         **********************************************/
        /* 設定画面が表示されていたら無視 */
        if (parent.parent.configWindowAppearFlag) {
            return
        }
        if (Gdx.input.justTouched()) {
            /*** 画像の有効範囲 ***/
            val hw = 256f
            val left = x - hw
            val right = x + hw
            val top = y + 128f
            val bottom = y - 256f
            /*** タッチ範囲 ***/
            if (DisplayManager.checkTouchPositionInnerRange(left, right, top, bottom)) {
                /* 効果音再生 */
                ResourceManager.playSE("DECIDE")
                // Setting this flag makes the check at the top of this method ignore further taps
                // until the flag is cleared.
                parent.parent.configWindowAppearFlag = true
                EffectManager.createEffect(EF_sw_character_only(parent, this), EffectManager.EffectLayer.TOP)
            }
        }
    }

    /**
     * Reads rows from 20 until a row whose first field is "<END>"; each skill is stored as (name,
     * ("-1", field 1)); a list with no such row runs past its end and throws.
     */
    override fun getSkillList(split_content: List<String>): Array<Pair<String, Pair<String, String>>> {
        /* タイトルなどを読み飛ばしてスキル部分の位置までスキップ */
        val first_skill_index = 20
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
                    /* スキルのデータを保存する */
                    skillList.add(Pair(skill_line[0], Pair("-1", skill_line[1])))
                }
            }
            skill_index++
        }
        // Rows are appended to the inherited skillList, which is returned.
        return skillList
    }


    /* ↓外部から参照する機能 */
    lateinit var enemyAI: EnemyAIBase
    /**
     * Delegates the choice of skill and placement to the AI built in init.
     */
    fun getSkillAndPlace(command_tower: CommandTower_Prepare): Pair<String, Int> {
        return enemyAI.chooseSkillAndPlace(command_tower)
    }

    var commandCountOfTurn = 0

    /**
     * Counts frames since HP reached 0; read by deleteProcess.
     */
    var deleteCounter = 0
    private var deleteAlpha = 1f

    /* バッドステータスアイコン */
    private var showBadStatusIconFlag = false
    private var font = FontManager.getFontImpl("NORMAL32W2")
    private val fontRed = FontManager.getFontImpl("NORMAL32R2")
    private val fontBlue = FontManager.getFontImpl("NORMAL32C2")
    private val badStatusIcons = ArrayList<Sprite>()
    /**
     * Scale applied to every bad-status icon and used in their spacing.
     */
    private val iconScale = 0.85f
    private val layout = GlyphLayout()

    /* 初期化コード */
    init {
        readFiles()
        val split_path = name.split("/")
        // Keeps the file name up to its first dot, e.g. "enemies/slime.csv" gives "slime", which
        // selects the AI class.
        val partial = split_path[split_path.size - 1].split(".")[0]
        /* EnemyAIクラスの選択 */
        enemyAI = EnemyAIFactory.createEnemyAI(parent.parent, this, partial)

        // One icon per badStatusMap key, textured from key + "_ICON" and stacked downward by one
        // scaled icon height per index.
        badStatusMap.keys.withIndex().forEach { (i, key) ->
            val s = Sprite(ResourceManager.getTexture(key + "_ICON"))
            s.setScale(iconScale)
            s.setPosition(x - 170f - s.width * iconScale, y + 183f - s.height - (s.height * iconScale) * i)
            badStatusIcons.add(s)
        }
        /* ストーリーモードのチャプター0・ステージ0以外ではtrue */
        showBadStatusIconFlag = !(parent.parent.selectedGameMode == GameMain.GameMode.STORY && parent.parent.chapterNumber == 0 && parent.parent.stageNumber == 0)
    }
}
