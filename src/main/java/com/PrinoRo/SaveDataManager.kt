/*
 * Keeps the game's save data behind one Storage backend that can be swapped, and tracks story and
 * scout progress as strings of '0' and '1' flag characters. One of the use or change functions
 * must run before any load or save, because storage starts uninitialised. Each flag updater reads
 * the stored string, rebuilds it with one character changed, saves and flushes, then copies the
 * result into the in-memory fields. Switching backends copies every known key from the current
 * store into the new one, and reads from an external store also write defaults for missing keys.
 */
package com.PrinoRo

import com.torvovan.gamemain.GameMain
import com.torvovan.gamemain.ScreenEx
import com.torvovan.gamemain.TimeManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.ObjectMap

import java.io.FileNotFoundException

object SaveDataManager {

    /**
     * lateinit, so any load or save before a backend is chosen throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var storage: Storage
    const val storyStageCount = 4
    /**
     * One character per story stage; loadStoryModeFlags replaces this value and pads it to
     * storyStageCount.
     */
    var storyNewFlags = "1"
    var storyClearFlags = "0"
    /**
     * Maps a rival name to its flag string, which defaults to "0000".
     */
    val scoutClearFlags = ObjectMap<String, String>()
    val scoutNewFlags = ObjectMap<String, String>()

    fun usePreferenceStorage() {
        storage = PreferenceStorage()
    }

    fun useExternalStorage() {
        storage = ExternalStorage()
    }

    fun saveData(key: String, value: Int) {
        storage.saveData(key, value)
    }

    fun saveData(key: String, value: String) {
        storage.saveData(key, value)
    }

    fun flushData() {
        storage.flushData()
    }

    fun loadData(key: String, default_value: Int): Int {
        return storage.loadData(key, default_value)
    }

    fun loadData(key: String, default_value: String): String {
        return storage.loadData(key, default_value)
    }

    fun changeStorageToExternalStorage() {
        val external_storage = ExternalStorage()
        changeStorage(external_storage, "SD_CARD")
    }

    fun changeStorageToPreferenceStorage() {
        val preference_storage = PreferenceStorage()
        changeStorage(preference_storage, "PREFERENCE")
    }

    /**
     * Every read here goes to the old backend, because storage is reassigned only after the copy.
     * The target is flushed before the switch, so copied values are persisted even if the new
     * backend buffers writes.
     */
    private fun changeStorage(target_storage: Storage, preference_str: String) {

        // サウンドボリューム
        val se_volume = loadData("SE_VOLUME", 50)
        target_storage.saveData("SE_VOLUME", se_volume)

        val bgm_volume = loadData("BGM_VOLUME", 50)
        target_storage.saveData("BGM_VOLUME", bgm_volume)

        // リリース済みキャラクター
        val released_characters = loadData("RELEASED_CHARACTER", "serval,araisan,fennek")
        target_storage.saveData("RELEASED_CHARACTER", released_characters)

        // パーティ情報
        val party_member_names = loadData("FIRST_PARTY", "empty,empty,empty,empty,empty")
        target_storage.saveData("FIRST_PARTY", party_member_names)

        // キャラクターレベル・レベルキャップ
        val friends_array = released_characters.split(",")
        for (elem in friends_array) {
            val lv = loadData(elem + "_l", 1)
            target_storage.saveData(elem + "_l", lv)

            val lv_cap = loadData(elem + "_lc", 20)
            target_storage.saveData(elem + "_lc", lv_cap)
        }

        val title_guide_history = loadData("HELP_HISTORY_TITLE", "0")
        target_storage.saveData("HELP_HISTORY_TITLE", title_guide_history)

        val battle_guide_history = loadData("HELP_HISTORY_BATTLE", "0")
        target_storage.saveData("HELP_HISTORY_BATTLE", battle_guide_history)

        // ストーリーモードフラグ
        // Missing flags stay "", so loadStoryModeFlags pads them as new ('1') and not cleared ('0').
        val story_challenge_flags = loadData("STORY_NEW_FLAGS", "")
        target_storage.saveData("STORY_NEW_FLAGS", story_challenge_flags)

        val story_clear_flags = loadData("STORY_CLEAR_FLAGS", "")
        target_storage.saveData("STORY_CLEAR_FLAGS", story_clear_flags)

        // スカウトモードデータ
        changeStorageScoutModeData(target_storage)

        // サンドスター記録データ
        val sand_star_record = loadData("SAND_STAR_RF", "")
        target_storage.saveData("SAND_STAR_RF", sand_star_record)

        // 図鑑データ
        changeStorageDictionaryData(target_storage)

        // スカウト告知データ
        val scout_announce = loadData("SCOUT_ANNOUNCE", 0)
        target_storage.saveData("SCOUT_ANNOUNCE", scout_announce)

        target_storage.flushData()
        storage = target_storage

        // 現在設定されている保存先保存
        val preference = Gdx.app.getPreferences("com.torvovan")
        preference.putString("STORAGE_TO_SAVE", preference_str)
        preference.flush()
    }

    /**
     * Takes the first CSV column of each CRLF-separated line as the rival name, and throws if the
     * list asset is missing.
     */
    private fun changeStorageScoutModeData(target_storage: Storage) {

        val file_handle: FileHandle = Gdx.files.internal("texts/others/released_character_list.csv")
        if (file_handle.exists().not()) throw FileNotFoundException("Released Character List Not Found!!")

        val split_content = file_handle.readString().split("\r\n")

        for (elem in split_content) {
            if (elem == "") continue // 末尾の空文字は無視

            val rival_name = elem.split(",")[0]
            val clear_flags = loadData(rival_name + "_scout_clear", "0000")
            val new_flags = loadData(rival_name + "_scout_new", "0000")

            target_storage.saveData(rival_name + "_scout_clear", clear_flags)
            target_storage.saveData(rival_name + "_scout_new", new_flags)
        }

    }

    private fun changeStorageDictionaryData(target_storage: Storage) {
        // 図鑑CSVのファイル名
        val file_path_array = arrayOf("friends", "cell", "others")

        for (s in file_path_array) { // 図鑑CSVから、ローカル保存するデータを検索
            val file_handle: FileHandle = Gdx.files.internal("texts/dictionary/$s.csv")
            if (file_handle.exists().not()) throw FileNotFoundException("Dictionary List File Not Found!!")

            val split_content = file_handle.readString().split("\r\n")

            for (element in split_content) {
                if (element == "") continue
                val split_elem = element.split(",")

                val size = split_elem.size

                // Each column from index 2 onward maps to one key. The row "x,foo,a,b,c" gives
                // foo_d, foo2_d and foo3_d. Rows with fewer than three columns give none.
                for (i in 2 until size) {
                    val face_id = i - 1
                    val tex_name = split_elem[1] + (if (i == 2) "" else "$face_id")
                    val savedata_name = tex_name + "_d"

                    // 保存（ロード）
                    val browse_flag = loadData(savedata_name, 0)
                    target_storage.saveData(savedata_name, browse_flag)
                }
            }
        }
    }

    // 指定したIdの注釈が未読だったらtrueとする
    fun saveGuideHistory(index: Int, parent: GameMain, title_flag: Boolean): Boolean {
        val data_name =  if (title_flag) "HELP_HISTORY_TITLE" else "HELP_HISTORY_BATTLE"

        var help_history = loadData(data_name, "0")
        var new_history = ""
        // Pads with '0' until index fits. A stored "0" with index 3 runs the loop over 0..3 and
        // grows to "00000".
        if ((help_history.length - 1) < index) {
            for (i in help_history.length - 1..index) {
                help_history += "0"
            }
        }
        for (i in 0 until index) {
            new_history += help_history[i]
        }
        // For an unseen entry this marks it '1', raises configWindowAppearFlag and saves. An entry
        // already seen returns false, and the padding is not saved.
        return if (help_history[index] == '0') {
            new_history += "1"
            parent.configWindowAppearFlag = true
            for (i in index + 1 until help_history.length) {
                new_history += help_history[i]
            }
            saveData(data_name, new_history)
            flushData()
            true
        } else {
            false
        }
    }

    // 保存済みフラグの数がステージ数に満たない場合は補う
    fun loadStoryModeFlags() {
        storyNewFlags = loadData("STORY_NEW_FLAGS", "")
        storyClearFlags = loadData("STORY_CLEAR_FLAGS", "")
        // Both strings are padded by the shortfall of the new flags, so new "10" and clear "01"
        // become "1011" and "0100". Nothing is written when no padding is needed.
        if (storyNewFlags.length < storyStageCount) {
            for (i in storyNewFlags.length until storyStageCount) {
                storyNewFlags += "1"
                storyClearFlags += "0"
            }
            saveData("STORY_NEW_FLAGS", storyNewFlags)
            saveData("STORY_CLEAR_FLAGS", storyClearFlags)
            flushData()
        }
    }

    /**
     * challenge_flag picks the NEW string, whose '1' turns to '0', or the CLEAR string, whose '0'
     * turns to '1'.
     */
    fun saveStoryModeFlags(index: Int, challenge_flag: Boolean) {
        val flag_kind_str = if (challenge_flag) "NEW" else "CLEAR" // どちらのフラグか
        val default_value = if (challenge_flag) '1' else '0' // 未更新を表すフラグ文字
        val data_name = "STORY_${flag_kind_str}_FLAGS" // 保存データ名

        var flags = loadData(data_name, "")
        var new_flags = ""
        // Pads the same way as saveGuideHistory, but with the unchanged character.
        if ((flags.length - 1) < index) {
            for (i in flags.length - 1..index) {
                flags += "$default_value"
            }
        }
        for (i in 0 until index) {
            new_flags += flags[i]
        }
        new_flags += if (challenge_flag) {
            // The return inside the expression leaves without saving when the flag was already
            // changed.
            if (flags[index] == default_value) '0' else return
        } else {
            if (flags[index] == default_value) '1' else return
        }
        for (i in index + 1 until flags.length) {
            new_flags += flags[i]
        }
        saveData(data_name, new_flags)
        flushData()
        if (challenge_flag) {
            storyNewFlags = new_flags
        } else {
            storyClearFlags = new_flags
        }
    }

    /**
     * Throws if the rival list asset is missing; otherwise it overwrites each rival's entries in
     * both maps.
     */
    fun loadScoutModeFlags() {
        val file_handle: FileHandle = Gdx.files.internal("texts/others/released_character_list.csv")
        if (file_handle.exists().not()) throw FileNotFoundException("Release Character List Not Found!!")

        val split_content = file_handle.readString().split("\r\n")

        for (elem in split_content) {
            if (elem == "") continue // 末尾の空文字は無視

            val rival_name = elem.split(",")[0]
            val clear_flags = loadData(rival_name + "_scout_clear", "0000")
            val new_flags = loadData(rival_name + "_scout_new", "0000")

            scoutClearFlags.put(rival_name, clear_flags)
            scoutNewFlags.put(rival_name, new_flags)
        }
    }

    /**
     * Sets character i of the rival's new or clear string from '0' to '1'. Nothing pads the
     * string, so i must be below its length, which is 4 for the default.
     */
    fun saveScoutModeFlags(rival_name: String, i: Int, challenge_flag: Boolean) {
        val flag_kind_str = if (challenge_flag) "new" else "clear" // どちらのフラグか
        val data_name = "${rival_name}_scout_$flag_kind_str"

        val flags = loadData(data_name, "0000")
        var new_flags = ""
        for (j in 0 until i) {
            new_flags += flags[j]
        }
        // If the character is already '1', the function returns before anything is saved or either
        // map changes.
        new_flags += if (flags[i] == '0') '1' else return
        for (k in i + 1 until flags.length) {
            new_flags += flags[k]
        }

        saveData(data_name, new_flags)
        flushData()
        if (challenge_flag) {
            scoutNewFlags.remove(rival_name)
            scoutNewFlags.put(rival_name, new_flags)
        } else {
            scoutClearFlags.remove(rival_name)
            scoutClearFlags.put(rival_name, new_flags)
        }
    }

    /**
     * Counts calls per timestamp in SAND_STAR_RF, stored as count:timestamp entries that each end
     * in a comma.
     */
    fun saveSandStar(screen: ScreenEx,press_function: () -> Unit, error_function: () -> Unit): Boolean {
        val timestamp = TimeManager.challengeGetNowTimeData(screen, press_function)
        // On the network error marker, error_function runs, the record stays untouched and false
        // is returned.
        if (timestamp == TimeManager.networkErrorString) {
            error_function()
            return false
        }

        val sandstar_archive = loadData("SAND_STAR_RF", "")
        val sandstar_array = sandstar_archive.split(",")
        var new_sandstar_archive = ""

        var find_flag = false

        // The trailing comma leaves an empty last piece, which is skipped. For example, "2:X,1:Y,"
        // with timestamp Y becomes "2:X,2:Y,".
        for (elem in sandstar_array) {
            if (elem == "") continue
            val split_elem = elem.split(":")
            val sandstar_count = split_elem[0]
            val saved_timestamp = split_elem[1]

            if (timestamp == saved_timestamp) {
                val new_record = ((sandstar_count.toInt() + 1).toString()) + ":" + (timestamp)
                new_sandstar_archive += "$new_record,"
                find_flag = true
            } else {
                new_sandstar_archive += "$elem,"
            }
        }
        // A timestamp with no entry yet starts a new one at 1.
        if (!find_flag) {
            val new_record = "1" + ":" + (timestamp)
            new_sandstar_archive += "$new_record,"
        }
        saveData("SAND_STAR_RF", new_sandstar_archive)
        flushData()
        return true
    }
}
