/*
 * Runs the battle's preparation phase one frame at a time, driven by a tick counter. At fixed
 * ticks it opens tutorial guides, the black cover, the command place, the advice window and the
 * buttons. From tick 500 it also updates the command tower, and from tick 560 the place switcher,
 * the enemy command checker and the enemy turn. Turns pass between the player and the enemies, who
 * place one command at a time after a timed delay. checkPhaseFinishCondition decides who moves
 * next and raises phaseChangeFlag once both sides are out of commands. Fifteen frames later,
 * phaseChange hands the tower's commands to a new ExecutePhase.
 */
package com.torvovan.gamemain.GameElement.Battle.Prepare

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Battle.System.EF_advise_kaban
import com.torvovan.gamemain.Effect.Battle.System.EF_change_front_back_button
import com.torvovan.gamemain.Effect.Battle.System.EF_enemy_command
import com.torvovan.gamemain.Effect.Battle.System.EF_kp_window
import com.torvovan.gamemain.Effect.Common.EF_cover_color
import com.torvovan.gamemain.Effect.Common.guide.EF_guide_lacky
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.GameElement.Battle.BattleScreen
import com.torvovan.gamemain.GameElement.Battle.CommandBlock_Base
import com.torvovan.gamemain.GameElement.Battle.Execute.ExecutePhase
import com.torvovan.gamemain.GameElement.Battle.PhaseStateBase
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Enemy
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager

/**
 * The counter argument sets the starting tick, so a phase can begin partway through the timeline
 * that update follows.
 */
class PreparePhase(
    parent: BattleScreen,
    counter :Int = 0
) : PhaseStateBase(parent) {

    /**
     * Must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sourceTowerElement : TowerElement_Prepare
    lateinit var selectedCommandBlock : CommandBlock_Base
    var commandSelectFlag = false
    var selectedID = 0
    /**
     * Set only by checkPhaseFinishCondition, and also read by the cover effect's lambda created at
     * tick 450.
     */
    var phaseChangeFlag = false
    /**
     * Counts frames after phaseChangeFlag is raised; phaseChange runs once it reaches 15.
     */
    private var phaseChangeCounter = 0
    val commandTower = CommandTower_Prepare(this)
    val commandPlaceSwitcher = CommandPlaceSwitcher(this)
    private val enemyCommandChecker =
        EnemyCommandChecker(this)
    /**
     * While true, update stops advancing counter, so the timeline waits for the open guide to
     * close.
     */
    private var guideFlag = false

    var enemySelectCommandFlag = false //敵のコマンド選択フェイズか味方か
    /**
     * Frames into the current enemy's turn: at 15 the command is chosen and shown, at 75 it is
     * placed.
     */
    private var enemySelectCounter = 0
    /**
     * Slot index in commandTower.commandElements that the current enemy's command goes into.
     */
    private var insertPlace = 0
    private var insertEnemyId = 0
    private var enemySkillName = ""

    init {
        this.counter = counter
        // When this flag is set, the enemies place their commands before the player does.
        if(parent.enemyAttackStartFlag){
            enemySelectCommandFlag = true
        }
        // Passing false checks the current index without stepping, so the first enemy that is
        // alive and still has commands gets chosen.
        decideNextSetCommandEnemy(false)
    }


    fun getPhaseChangeCounter() : Int {
        return phaseChangeCounter
    }

    fun setPhaseChangeCounter(counter : Int) {
        phaseChangeCounter = counter
    }

    override fun dispose() {
        // Only the checker holds anything to release; phaseChange calls this after it has swapped
        // in the next phase.
        enemyCommandChecker.dispose()
    }

    override fun update(){

        // While the config window is open, nothing advances, including the counter and the
        // phase-change countdown.
        if(!parent.parent.configWindowAppearFlag) {

            if(counter == 448){
                selectFirstGuide()
                counter++
            } else if(counter == 450) {
                //カバージェネレート、コマンド場も
                EffectManager.createEffect(
                    EF_cover_color(
                        "BLACK",
                        { !parent.preparePhaseShowFrontFlag },
                        { phaseChangeFlag }),
                    EffectManager.EffectLayer.MIDDLE
                )
                commandPlaceSwitcher.createCommandPlace()

            } else if(counter == 560) {
                //アドバイスと表裏切り替えボタンを出す
                EffectManager.createEffect(EF_advise_kaban(this), EffectManager.EffectLayer.TOP)
                EffectManager.createEffect(EF_change_front_back_button(this), EffectManager.EffectLayer.MIDDLE)
                // The KP window is skipped only in story chapter 0, stages 0 and 1.
                if(!(parent.parent.selectedGameMode == GameMain.GameMode.STORY
                    && parent.parent.chapterNumber == 0
                    && parent.parent.stageNumber < 2)) {
                    EffectManager.createEffect(EF_kp_window(this), EffectManager.EffectLayer.TOP)
                }
            } else if(counter == 575){
                selectSecondGuide()
                // Same trick as at 448: the counter moves to 576, so the second guide cannot be
                // triggered again.
                counter++
            }

            if (counter >= 500) {
                commandTower.update()
            }

            if (counter >= 560) {
                commandPlaceSwitcher.update()
                enemyCommandChecker.update()
                controlTurn()
            }

            if(!guideFlag){
                counter++
                if(counter == Int.MAX_VALUE){
                    // Wrapping to 576 avoids overflow and lands past every fixed tick, so none of
                    // the 448–575 events repeat.
                    counter = 576
                }
            }

            if (phaseChangeFlag) {
                if (phaseChangeCounter < 15) {
                    phaseChangeCounter++
                } else {
                    phaseChange()
                }
            }
        }
    }

    //敵の通常攻撃、スキルの選択を時間差で行う
    private fun controlTurn(){
        // Only runs during the enemies' turn; any other frame resets enemySelectCounter to 0.
        if(enemySelectCommandFlag){

            if(enemySelectCounter == 15) {
                parent.enemies[insertEnemyId].let{
                    val result =
                        it.getSkillAndPlace(commandTower)
                    // getSkillAndPlace returns a pair: the first value is the skill name and the
                    // second is the slot.
                    insertPlace = result.second
                    // A fixed slot that is already taken gives way to a free one, so no placed command is lost.
                    if (commandTower.commandElements[insertPlace].setFlag)
                        // Picks a random free slot among indices 0..14. If all fifteen are taken,
                        // randomOrNull gives null and the original slot is kept.
                        insertPlace = (0..14).filter { !commandTower.commandElements[it].setFlag }.randomOrNull() ?: insertPlace
                    enemySkillName = result.first

                    // Runs after the slot is picked, so oblivion changes only the skill name,
                    // never the place.
                    checkOblivion(it)
                    EffectManager.createEffect(
                        EF_enemy_command(this, it, enemySkillName,insertPlace),
                        EffectManager.EffectLayer.TOP
                    )
                }
            } else if(enemySelectCounter == 75){
                ResourceManager.playSE("SET")
                parent.enemies[insertEnemyId].let{
                    // Using up one command here is what checkPhaseFinishCondition and
                    // decideNextSetCommandEnemy count on.
                    it.commandCountOfTurn-- // 1つ減らす
                    (commandTower.commandElements[insertPlace] as TowerElement_Prepare).setEnemyCommand(
                        it,
                        enemySkillName
                    )
                }
                enemySelectCommandFlag = false
                // The turn is ended before the finish check, so with both sides still holding
                // commands, the player moves next.
                decideNextSetCommandEnemy(true)

                //コマンドを配置した後にすべて配置終わったかどうかを判断する
                checkPhaseFinishCondition(true)
            }
            // If checkPhaseFinishCondition just gave the turn back to the enemies, its reset to 0
            // becomes 1 here, and the next enemy acts 14 frames later.
            enemySelectCounter++

        } else {
            enemySelectCounter = 0
        }
    }

    private fun checkOblivion(enemy: Enemy){
        // Any positive OBLIVION pile replaces the chosen skill with the normal-attack name.
        if(enemy.badStatusPiles[CharacterBase.badStatusMap.getValue("OBLIVION")] > 0){
            enemySkillName = "通常攻撃"
        }
    }

    //コマンドを設置する敵を変える
    private fun decideNextSetCommandEnemy(indexStepFlag : Boolean){
        // Needs at least one enemy, since parent.enemies[insertEnemyId] is read without a check.
        val nowCheckStartIndex = insertEnemyId
        if(indexStepFlag) {
            insertEnemyId++
            if (insertEnemyId > parent.enemies.size - 1) {
                insertEnemyId = 0
            }
        }

        var orbitingFlag = false

        //insertEnemyIDが最初に調べた数値と同じ　つまり１周した場合は終わらせる
        while((parent.enemies[insertEnemyId].commandCountOfTurn == 0 || parent.enemies[insertEnemyId].HP <= 0)
            && !(orbitingFlag && insertEnemyId == nowCheckStartIndex)){
            //次に行く
            insertEnemyId++
            if (insertEnemyId > parent.enemies.size - 1) {
                insertEnemyId = 0
                orbitingFlag = true
            }
        }
    }

    override fun draw(){

        // Later draws land on top: back layers, then enemies, then the cover and command place on
        // MIDDLE, then the tower and switcher, then TOP.
        EffectManager.draw(EffectManager.EffectLayer.BACK)
        EffectManager.draw(EffectManager.EffectLayer.BOTTOM)

        for(elem in parent.enemies){
            elem.draw()
        }

        //MIDDLEあたりにカバーとコマンド場を描画
        EffectManager.draw(EffectManager.EffectLayer.MIDDLE)
        EffectManager.draw(EffectManager.EffectLayer.HIGH)

        if (counter >= 500) {
            commandTower.draw()
        }
        if(counter >= 560) {
            enemyCommandChecker.draw()
            commandPlaceSwitcher.draw()
        }
        //TOPにアドバイス
        EffectManager.draw(EffectManager.EffectLayer.TOP)

    }

    //phaseFinishの条件を満たしたか（味方コマンドと敵コマンドがすべて置かれたか）を調べ、手番を切り替える
    fun checkPhaseFinishCondition(enemyFinishedFlag : Boolean ){
        // True if any command place still has commands to place.
        val friendsLestFlag =
            commandPlaceSwitcher.commandPlaces.firstOrNull { it.commandCount > 0 } != null
        val enemyLestFlag =
            parent.enemies.firstOrNull{ it.commandCountOfTurn > 0} != null

        // Player out but enemies left: the enemies take another turn, only when called right after
        // an enemy placed (enemyFinishedFlag true).
        if(!friendsLestFlag && enemyLestFlag){
            if(enemyFinishedFlag) {
                enemySelectCommandFlag = true
                enemySelectCounter = 0
            }
        } else if(friendsLestFlag && !enemyLestFlag){
            if(!enemyFinishedFlag) {
                enemySelectCommandFlag = false
                enemySelectCounter = 0
            }
        } else if(!friendsLestFlag && !enemyLestFlag) {
            phaseChangeFlag = true
        }
    }

    private fun phaseChange() {
        // Commands are copied into the new phase before dispose, while the tower is still intact.
        val phase = ExecutePhase(parent)
        phase.addCommandBlockFromPrepareTower(commandTower)
        parent.phase = phase
        dispose()
    }

    //チュートリアルの時に表示するガイドを選択
    private fun selectFirstGuide() {
        // Only story chapter 0, stages 0 and 1, have a first guide. A guide opens only when
        // saveGuideHistory returns true, and that result also pauses the counter.
        if(parent.parent.selectedGameMode == GameMain.GameMode.STORY){
            if(parent.parent.chapterNumber == 0 && parent.parent.stageNumber == 0){
                guideFlag = SaveDataManager.saveGuideHistory(0,parent.parent,false)
                if(guideFlag){
                    EffectManager.createEffect(
                        EF_guide_lacky(parent, 0.15f * DisplayManager.height, "texts/help/battle/help1.csv"){
                            // Closing the guide clears the config-window flag and guideFlag, which
                            // lets the counter run again.
                            parent.parent.configWindowAppearFlag = false
                            guideFlag=false
                        },
                        EffectManager.EffectLayer.TOP
                    )
                }

            } else if(parent.parent.chapterNumber == 0 && parent.parent.stageNumber == 1){
                guideFlag = SaveDataManager.saveGuideHistory(3,parent.parent,false)
                if(guideFlag){
                    EffectManager.createEffect(
                        EF_guide_lacky(parent, 0.15f * DisplayManager.height, "texts/help/battle/help4.csv"){
                            // Records guide 4 and then opens help5 in a chain, whatever that call
                            // returns.
                            guideFlag = SaveDataManager.saveGuideHistory(4,parent.parent,false)
                            EffectManager.createEffect(
                                EF_guide_lacky(parent, 0.15f * DisplayManager.height, "texts/help/battle/help5.csv"){
                                    parent.parent.configWindowAppearFlag = false
                                    guideFlag=false
                                },
                                EffectManager.EffectLayer.TOP
                            )
                        },
                        EffectManager.EffectLayer.TOP
                    )
                }
            }
        }
    }

    private fun selectSecondGuide() {
        if(parent.parent.selectedGameMode == GameMain.GameMode.STORY) {
            if(parent.parent.chapterNumber == 0 && parent.parent.stageNumber == 0) {
                // The guide depends on the first enemy's HP. Example: with HPBase 100, HP 65 shows
                // help2 and HP 64 shows help3.
                if ((parent.enemies[0].HP) >= parent.enemies[0].HPBase * 0.65f) {
                    guideFlag = SaveDataManager.saveGuideHistory(1, parent.parent, false)
                    if (guideFlag) {
                        EffectManager.createEffect(
                            EF_guide_lacky(
                                parent,
                                0.15f * DisplayManager.height,
                                "texts/help/battle/help2.csv"
                            ) {
                                parent.parent.configWindowAppearFlag = false
                                guideFlag = false
                            },
                            EffectManager.EffectLayer.TOP
                        )
                    }
                } else {
                    guideFlag = SaveDataManager.saveGuideHistory(2, parent.parent, false)
                    if (guideFlag) {
                        EffectManager.createEffect(
                            EF_guide_lacky(
                                parent,
                                0.15f * DisplayManager.height,
                                "texts/help/battle/help3.csv"
                            ) {
                                parent.parent.configWindowAppearFlag = false
                                guideFlag = false
                            },
                            EffectManager.EffectLayer.TOP
                        )
                    }

                }
            }else if(parent.parent.chapterNumber == 0 && parent.parent.stageNumber == 2){
                // Stage 2 chains help6 and then help7, recording guide 6 between them.
                guideFlag = SaveDataManager.saveGuideHistory(5,parent.parent,false)
                if(guideFlag) {
                    EffectManager.createEffect(
                        EF_guide_lacky(
                            parent,
                            0.15f * DisplayManager.height,
                            "texts/help/battle/help6.csv"
                        ) {
                            guideFlag = SaveDataManager.saveGuideHistory(6, parent.parent, false)
                            EffectManager.createEffect(
                                EF_guide_lacky(
                                    parent,
                                    0.15f * DisplayManager.height,
                                    "texts/help/battle/help7.csv"
                                ) {
                                    parent.parent.configWindowAppearFlag = false
                                    guideFlag = false
                                },
                                EffectManager.EffectLayer.TOP
                            )
                        },
                        EffectManager.EffectLayer.TOP
                    )
                }
            }
        }
    }
}
