/*
 * Shows the departure button on the party setup screen: it fades in, waits for a tap, checks the
 * party, and then either opens a warning window or tells the screen to proceed and fades out.
 * update runs three phases, fade-in, interactive and fade-out, using counter, deleteCounter and
 * deletePrepareFlag. parent.parent.configWindowAppearFlag is shared with other UI and blocks taps
 * while a window is open. checkForbiddenCharacter decides, according to the game mode, whether the
 * party may leave.
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_one_button_window
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.SetPartyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite

class EF_departure_icon(
    val parent: SetPartyScreen, val x:Float, val y:Float,
    textureKey:String = "NEXT",
): NormalUIEffect() {

    /**
     * counter and deleteCounter each count 15 update calls. Fifteen steps of 0.066 take alpha from
     * 0 to about 0.99 and back down to about 0.
     */
    private var counter = 0
    private var deleteCounter = 0
    private var deletePrepareFlag = false
    private val img = Sprite(ResourceManager.getTexture(textureKey))
    private var alpha = 0f

    init {
        img.setPosition(x,y)

    }

    override fun update() {
        // deleteFlag is set only on the update after the 15th fade-out step, so removal waits
        // until the fade has finished.
        if(deletePrepareFlag){
            if(deleteCounter < 15){
                alpha -= 0.066f
                deleteCounter++
            }else{
                deleteFlag = true
            }
        }else{
            // Taps are ignored until the fade-in has finished.
            if(counter < 15){
                alpha += 0.066f
                counter++
            }else {
                // When the screen is returning, the fade-out starts, but the tap check below still
                // runs during this same update.
                if(parent.returnFlag){
                    deletePrepareFlag = true
                }
                // The flag is set before either window is created and is cleared only by that
                // window's close callback.
                if(!parent.parent.configWindowAppearFlag) {
                    if(Gdx.input.justTouched() && DisplayManager.checkTouchPositionInnerImg(img)){
                        ResourceManager.playSE("DECIDE")
                        // メンバーが一人以上いるか判定
                        var departureFlag = false
                        // A slot whose name is not empty counts as a member. If the party has no
                        // members, the no-members window is shown.
                        for(friend in parent.party.friendsArray){
                            if(friend.name != ""){
                                departureFlag = true
                                break
                            }
                        }
                        parent.parent.configWindowAppearFlag = true
                        if(!departureFlag){
                            EffectManager.createEffect(
                                EF_one_button_window(
                                    parent,"パーティメンバーが誰もいません！",
                                    DisplayManager.width * 0.3f,DisplayManager.height * 0.2f
                                ){
                                    parent.parent.configWindowAppearFlag = false
                                },EffectManager.EffectLayer.TOP
                            )
                        }else{
                            // 不正なメンバーがいるかどうかを判定
                            val forbiddenFlag = checkForbiddenCharacter()
                            // checkForbiddenCharacter returns false when it finds a disallowed
                            // member, so this branch opens the warning window. departureFlag is
                            // always true at this point.
                            if(departureFlag && !forbiddenFlag){
                                EffectManager.createEffect(
                                    EF_one_button_window(
                                        parent,"パーティに使用不可なメンバーが含まれています！",
                                        DisplayManager.width * 0.425f,DisplayManager.height * 0.2f
                                    ){
                                        parent.parent.configWindowAppearFlag = false
                                    },EffectManager.EffectLayer.TOP
                                )
                            }else{
                                // On success configWindowAppearFlag stays true, so no further taps
                                // are accepted while the icon fades out.
                                parent.nextFlag = true
                                deletePrepareFlag = true
                            }
                        }

                    }
                }


            }
        }
    }

    override fun draw() {
        img.draw(DisplayManager.batch,alpha)
    }

    // 不正なキャラクターがパーティに含まれているかを判定する
    private fun checkForbiddenCharacter(): Boolean{
        // Returns true when the party may leave and false on the first disallowed member. Any
        // other game mode throws.
        val gameMain = parent.parent
        when(gameMain.selectedGameMode){
            GameMain.GameMode.STORY -> {
                // ストーリーモードの場合
                // 各ステージで使用できない仲間のリストを取得
                val chapterNumber = gameMain.chapterNumber
                val stageNumber = gameMain.stageNumber
                // Chapter and stage are zero-based here, so chapter 0, stage 2 reads stage1_3.csv.
                // If the file is missing, no member is restricted.
                val filePath = "texts/forbidden_character_list/story/stage${chapterNumber+1}_${stageNumber+1}.csv"
                val fileHandle = Gdx.files.internal(filePath)
                // 指定したステージで使用できないキャラクターファイルが見つからない場合
                if(!fileHandle.exists()){
                   return true
                }
                val content = fileHandle.readString()
                val splitContent = content.split("\r\n")

                // リストと照らし合わせる
                for(friend in parent.party.friendsArray){
                    // 空欄ならスルー
                    if(friend.name == "empty"){
                        continue
                    }

                    // Each line that is neither blank nor <END> is a character name, and it must
                    // match the slot name exactly.
                    for(str in splitContent){
                        //　何も書かれていない場合
                        if(str == "<END>" || str == ""){
                            continue
                        }else{
                            // 一致するキャラクターを発見
                            if(friend.name == str){
                                return false
                            }
                        }
                    }
                }

                // 全て一致しない場合
                return true
            }
            GameMain.GameMode.SCOUT -> {
                // 捜索モードの場合
                // メンバーに被りがないかチェック
                for(friend in parent.party.friendsArray){
                    // 空欄ならスルー
                    if(friend.name == "empty"){
                        continue
                    }

                    // In scout mode the only disallowed member is the rival that is currently
                    // being scouted.
                    if(friend.name == parent.parent.rivalName){
                        // 一致するキャラクターを発見
                        return false
                    }
                }

                // 全て一致しない
                return true
            }

            else -> {
                throw IllegalStateException("Unknown GameMode!!")
            }
        }
    }
}
