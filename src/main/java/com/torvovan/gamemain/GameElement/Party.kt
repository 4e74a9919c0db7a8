/*
 * Holds the members of one saved party, loaded on construction from the save entry named partyName
 * as a comma-separated list of character names, with one slot per name.
 */
package com.torvovan.gamemain.GameElement

import com.PrinoRo.SaveDataManager
import com.torvovan.gamemain.GameElement.Character.EmptyFriends
import com.torvovan.gamemain.GameElement.Character.Friends

class Party(private val partyName: String) {
    var friendsArray = arrayOf<Friends>()
    init {
        loadPartyData()
    }

    fun dispose() {
        for(elem in friendsArray) {
            elem.dispose()
        }
    }

    private fun loadPartyData() {
        // The default is five empty slots; otherwise the slot count follows the number of names
        // saved.
        val party_member_names = SaveDataManager.loadData(partyName, "empty,empty,empty,empty,empty")
        val split_names = party_member_names.split(',')
        for((index, character_name) in split_names.withIndex()) {
            // 'empty' becomes an EmptyFriends, and any other name becomes a Friends with its slot
            // index.
            friendsArray += if(character_name == "empty") {
                EmptyFriends()
            } else {
                Friends(character_name, index)
            }
        }
    }

    fun changePartyMember(id: Int, name: String) : Friends {
        val friends = if(name == "empty") {
            EmptyFriends()
        } else {
            Friends(name, id)
        }
        // id must be an existing slot; an out-of-range index throws from the array.
        friendsArray[id] = friends
        return friends
    }
}
