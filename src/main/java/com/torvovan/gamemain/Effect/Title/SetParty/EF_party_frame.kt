/*
 * Draws one slot of the party setup screen and lets the player rearrange the party by touch. The
 * frame fades in and shows an attribute-coloured background with the character sprite and name. It
 * fades out once the parent screen sets nextFlag or returnFlag. A long press starts a drag by
 * creating an EF_party_movable and storing this frame in parent.sourceFrame. On release, each
 * frame tests the last drag position against its own bounds, and the id 4 frame clears the shared
 * drag flags. Every change goes through parent.party.changePartyMember and is saved at once under
 * FIRST_PARTY.
 */
package com.torvovan.gamemain.Effect.Title.SetParty

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.DisplayManager
import com.torvovan.gamemain.Effect.Common.EF_sw_character_only
import com.torvovan.gamemain.Effect.Common.EF_sw_skill_level
import com.torvovan.gamemain.Effect.EffectManager
import com.torvovan.gamemain.Effect.NormalUIEffect
import com.torvovan.gamemain.FontManager
import com.torvovan.gamemain.GameElement.Character.CharacterBase
import com.torvovan.gamemain.GameElement.Character.Friends
import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ResourceManager
import com.torvovan.gamemain.Title.SetPartyScreen
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Vector3
import java.util.Locale

class EF_party_frame(val parent: SetPartyScreen, val id: Int) : NormalUIEffect() {
    private var img = Sprite(ResourceManager.getTexture("PSBACK_NO"))
    private lateinit var characterImg: Sprite
    /**
     * Upper-case texture key of the shown character; empty when the slot holds no character, and
     * characterImg is only read while it is non-empty.
     */
    private var characterTextureKey: String = ""
    /**
     * Fade-in frames so far; 15 steps of 0.066 take alpha to 0.99.
     */
    private var counter = 0
    /**
     * Fade-out frames since the screen started leaving; after 15 the effect marks itself for
     * deletion.
     */
    private var deleteCounter = 0
    /**
     * Consecutive frames the touch has stayed inside this frame: reaching 30 starts a drag, while
     * 1 to 29 at release counts as a tap.
     */
    private var touchedCounter = 0
    /**
     * Last touch position seen during a drag; it is read on the release frame, where no new
     * position is taken.
     */
    private var beforeTouchPos: Vector3 = Vector3()
    /**
     * Slots sit side by side, 20% of the screen width apart, so id 4 starts at 0.835 of the width.
     */
    private val x = DisplayManager.width * 0.035f + DisplayManager.width * 0.2f * id
    /**
     * Centres the background vertically on 70% of the screen height.
     */
    private val y = DisplayManager.height * 0.7f - img.height * 0.5f
    private var alpha = 0.0f
    private val font = FontManager.getFontImpl("TALK32B2W")
    private var characterName: String = ""
    private val scale = 0.5f
    /**
     * Whether the shown character is barred from the current stage; set from the stage rules at
     * creation, then carried along by drops and exchanges.
     */
    private var memberForbiddenFlag = false
    private val forbiddenMessage = "選択禁止"
    private val crossImg = Sprite(ResourceManager.getTexture("CROSS"))

    init {
        img.setPosition(x, y)
        crossImg.setPosition(
            img.x + (img.width * 0.5f) - (crossImg.width * 0.5f),
            img.y + (img.height * 0.5f) - (crossImg.height * 0.5f)
        )
        loadPartyMember()
        checkForbiddenCharacter()
    }

    override fun update() {
        // While the screen is leaving, the frame only fades out and skips all touch handling.
        if (parent.nextFlag || parent.returnFlag) {
            if (deleteCounter < 15) {
                alpha -= 0.066f
                ++deleteCounter
            } else {
                deleteFlag = true
            }
            return
        }
        if (counter < 15) {
            alpha += 0.066f
            ++counter
        }
        // Drops are checked before pick-ups; createMovableCharacter does nothing while a drag is
        // running.
        setCharacter()
        createMovableCharacter()
    }

    override fun draw() {
        img.draw(DisplayManager.batch, alpha)
        // An empty slot shows only its background, and this guard keeps the lateinit characterImg
        // from being read before it is set.
        if (characterTextureKey == "") return
        characterImg.draw(DisplayManager.batch, alpha)
        font.color.a = alpha
        if (memberForbiddenFlag) {
            // The message is measured here because drawForbiddenMark centres it using
            // parent.shareLayout.width.
            parent.shareLayout.setText(font, forbiddenMessage)
            drawForbiddenMark()
            return
        }
        parent.shareLayout.setText(font, characterName)
        font.draw(
            DisplayManager.batch,
            characterName,
            x + (img.width * 0.5f - parent.shareLayout.width * 0.5f),
            y - 10.0f
        )
    }

    private fun setCharacter() {
        if (!parent.characterMoveFlag) return
        // While the finger is down only the position is tracked; the drop is decided on the first
        // frame without a touch.
        if (Gdx.input.isTouched) {
            beforeTouchPos = DisplayManager.calcTouchPosition()
        } else {
            val left = x
            val right = left + img.width
            val bottom = y
            val top = bottom + img.height
            // Open bounds test against this frame's background; for id 1, x must lie strictly
            // between 0.235 of the screen width and that value plus the image width.
            if (beforeTouchPos.x > left && beforeTouchPos.x < right && beforeTouchPos.y < top && beforeTouchPos.y > bottom) {
                ResourceManager.playSE("SET")
                // Tells the id 4 frame that the drag landed on some frame.
                parent.characterSetFlag = true
                // Drag from another frame: the source frame first takes this frame's character,
                // then this frame takes the dragged one, so the two swap.
                if (parent.frameCharacterExchangeFlag) {
                    characterExchange()
                    // selectedCharacterName is an upper-case texture key, while members are stored
                    // under the lower-case name; for example, key "ABC" becomes member "abc".
                    changeFrameColor(
                        parent.party.changePartyMember(
                            id,
                            parent.selectedCharacterName.lowercase(Locale.getDefault())
                        )
                    )
                    prepareCharacterImg(parent.selectedCharacterName)
                    savePartyMember()
                } else {
                    // Drag from outside the frames: the new character replaces this slot's
                    // character, and its forbidden mark is cleared, since checkForbiddenCharacter
                    // only runs at creation.
                    changeFrameColor(
                        parent.party.changePartyMember(
                            id,
                            parent.selectedCharacterName.lowercase(Locale.getDefault())
                        )
                    )
                    prepareCharacterImg(parent.selectedCharacterName)
                    savePartyMember()
                    memberForbiddenFlag = false
                }
            }

            // The last frame finishes the drop; a character dropped outside every frame empties its source frame.
            if (id == 4) {
                // The source frame is emptied only for a frame-to-frame drag that no frame
                // accepted.
                if (!parent.characterSetFlag && parent.frameCharacterExchangeFlag) {
                    val newSetFriends =
                        parent.party.changePartyMember(parent.sourceFrame.id, "empty")
                    parent.sourceFrame.changeFrameColor(newSetFriends)
                    parent.sourceFrame.prepareCharacterImg("EMPTY")
                    parent.sourceFrame.savePartyMember()
                    parent.sourceFrame.memberForbiddenFlag = false
                }
                // Resetting here ends the drag for all frames, so frames updated after id 4 on the
                // same release no longer see characterMoveFlag.
                parent.characterMoveFlag = false
                parent.frameCharacterExchangeFlag = false
                parent.characterSetFlag = false
            }
        }
    }

    /**
     * Picks the background texture from the member's attribute and sets the shown name; for
     * example, WATER gives PSBACK_WATER, while "empty" and any attribute without a case use
     * PSBACK_NO.
     */
    private fun changeFrameColor(friends: Friends) {
        val key: String
        if (friends.name == "empty") {
            key = "NO"
            characterName = ""
        } else {
            key = when (friends.attribute) {
                CharacterBase.Attributes.WIND -> "WIND"
                CharacterBase.Attributes.WATER -> "WATER"
                CharacterBase.Attributes.EARTH -> "EARTH"
                CharacterBase.Attributes.HOLY -> "HOLY"
                CharacterBase.Attributes.DARK -> "DARK"
                else -> "NO"
            }
            characterName = friends.characterName
        }
        img.texture = ResourceManager.getTexture("PSBACK_$key")
    }

    /**
     * Both "" and "EMPTY" clear the key, so draw shows an empty slot; any other key loads a new
     * sprite at half scale, shifted left of and below the frame origin.
     */
    private fun prepareCharacterImg(texture_key: String) {
        if (texture_key == "" || texture_key == "EMPTY") {
            characterTextureKey = ""
            return
        }

        characterTextureKey = texture_key
        characterImg = Sprite(ResourceManager.getTexture(characterTextureKey))
        characterImg.setScale(scale)
        characterImg.setPosition(
            x - (characterImg.width * 0.275f),
            y - (characterImg.height * 0.2f)
        )
    }

    private fun savePartyMember() {
        // Joins all member names in slot order with commas, so members abc, empty, def are saved
        // as "abc,empty,def", then flushes the save data.
        var result = ""
        val friends_array = parent.party.friendsArray
        val length = friends_array.size
        for (i in 0 until length) {
            if (i != 0) result += ","
            result += friends_array[i].name
        }
        SaveDataManager.saveData("FIRST_PARTY", result)
        SaveDataManager.flushData()
    }

    private fun loadPartyMember() {
        val friends = parent.party.friendsArray[id]
        // An unnamed member leaves the PSBACK_NO background with no character; "empty" continues
        // and becomes "EMPTY", which prepareCharacterImg also clears.
        if (friends.name == "") return
        changeFrameColor(friends)
        prepareCharacterImg(friends.name.uppercase(Locale.getDefault()))
    }

    private fun createMovableCharacter() {
        // No pick-up or tap happens while the screen is leaving, a window is open or a drag is
        // already running.
        if (parent.nextFlag || parent.returnFlag || parent.parent.configWindowAppearFlag || parent.characterMoveFlag) return
        if (Gdx.input.isTouched) {
            if (DisplayManager.checkTouchPositionInnerImg(img)) {
                // A long press picks the character up for dragging.
                if (touchedCounter == 30) {
                    // The counter equals 30 only once per press because it keeps rising while
                    // held, so each long press starts one drag.
                    ResourceManager.playSE("DECIDE")
                    // An empty slot can be dragged too: it shows the bare background and drops as
                    // "EMPTY", which clears the target slot.
                    if (characterTextureKey == "") {
                        EffectManager.createEffect(
                            EF_party_movable(
                                "PSBACK_NO",
                                img.x + img.width * 0.5f,
                                img.y + img.height * 0.5f
                            ),
                            EffectManager.EffectLayer.MIDDLE
                        )
                        parent.selectedCharacterName = "EMPTY"
                    } else {
                        EffectManager.createEffect(
                            EF_party_movable(
                                characterTextureKey,
                                img.x + img.width * 0.5f,
                                img.y + img.height * 0.5f
                            ),
                            EffectManager.EffectLayer.MIDDLE
                        )
                        parent.selectedCharacterName = characterTextureKey
                    }
                    parent.characterMoveFlag = true
                    parent.frameCharacterExchangeFlag = true
                    // The frame that accepts the drop uses this reference to hand its own
                    // character back to this slot.
                    parent.sourceFrame = this
                }
                ++touchedCounter
            } else {
                // Sliding off the frame cancels both the long press and the tap.
                touchedCounter = 0
            }
        } else {
            // A short tap opens the character window.
            if (touchedCounter in 1..29 && characterTextureKey != "" && !parent.parent.configWindowAppearFlag) {
                ResourceManager.playSE("DECIDE")
                parent.parent.configWindowAppearFlag = true
                // The skill level window is used only when the story clear flag at index 2 is '1';
                // otherwise a character-only window opens.
                if (SaveDataManager.storyClearFlags[2] == '1')
                    EffectManager.createEffect(
                        EF_sw_skill_level(parent, parent.party.friendsArray[id]),
                        EffectManager.EffectLayer.MIDDLE
                    )
                else
                    EffectManager.createEffect(
                        EF_sw_character_only(parent, parent.party.friendsArray[id]),
                        EffectManager.EffectLayer.MIDDLE
                    )
            }
            // A release after a long press only resets the count, since setCharacter handles the
            // drop.
            touchedCounter = 0
        }
    }

    /**
     * Runs on the target frame before it takes the dragged character, so sourceFrame still shows
     * its old contents here.
     */
    private fun characterExchange() {
        val source_frame = parent.sourceFrame
        // An empty target sends "empty" back, so the drag simply moves the character and frees its
        // source slot.
        if (characterTextureKey == "") {
            source_frame.changeFrameColor(parent.party.changePartyMember(source_frame.id, "empty"))
        } else {
            val exchanged_character_name = characterTextureKey.lowercase(Locale.getDefault())
            source_frame.changeFrameColor(
                parent.party.changePartyMember(
                    source_frame.id,
                    exchanged_character_name
                )
            )
        }
        // Passing the key unchanged lets "" clear the source sprite.
        source_frame.prepareCharacterImg(characterTextureKey)
        // The forbidden mark travels with the character: when exactly one of the two frames was
        // marked, the flags swap; equal flags stay as they are.
        if (source_frame.memberForbiddenFlag && !memberForbiddenFlag) {
            source_frame.memberForbiddenFlag = false
            memberForbiddenFlag = true
        } else if (memberForbiddenFlag && !source_frame.memberForbiddenFlag) {
            source_frame.memberForbiddenFlag = true
            memberForbiddenFlag = false
        }
        savePartyMember()
    }

    private fun checkForbiddenCharacter() {
        when (parent.parent.selectedGameMode) {
            GameMain.GameMode.STORY -> {
                val chapterNumber = parent.parent.chapterNumber
                val stageNumber = parent.parent.stageNumber
                // Chapter and stage numbers start at 0 but file names start at 1, so chapter 0
                // stage 2 reads stage1_3.csv.
                val file_path =
                    "texts/forbidden_character_list/story/stage${chapterNumber + 1}_${stageNumber + 1}.csv"
                val file_handle = Gdx.files.internal(file_path)
                // Without a list file the flag keeps its value, which is false when called from
                // init.
                if (file_handle.exists()) {
                    val content = file_handle.readString()
                    // Each CRLF-separated line holds one lower-case character name, and the whole
                    // line must match.
                    val split_content = content.split("\r\n")
                    for (elem in split_content) {
                        if (elem == characterTextureKey.lowercase(Locale.getDefault()) && characterTextureKey != "") {
                            memberForbiddenFlag = true
                            return
                        }
                    }
                    // Also reached when the key is empty, so an empty slot is never marked.
                    memberForbiddenFlag = false
                }
            }
            GameMain.GameMode.SCOUT -> {
                // In scout mode only the character whose lower-case key equals rivalName is
                // barred.
                memberForbiddenFlag =
                    (characterTextureKey.lowercase(Locale.getDefault()) == parent.parent.rivalName)
            }
            else -> {
                throw IllegalStateException("Unknown GameMode!!")
            }
        }
    }

    private fun drawForbiddenMark() {
        // The cross and the message use the frame's alpha, so they fade together with it.
        crossImg.draw(DisplayManager.batch, alpha)
        font.draw(
            DisplayManager.batch,
            forbiddenMessage,
            x + (img.width * 0.5f - parent.shareLayout.width * 0.5f),
            y - 10.0f
        )
    }
}
