/*
 * Builds a block with empty skill text, KP cost -1 and no sprites assigned.
 */
package com.torvovan.gamemain.GameElement.Battle

import com.torvovan.gamemain.GameElement.Character.CharacterBase

class CommandBlock_Dummy(parent: BattleScreen, character:CharacterBase): CommandBlock_Base(parent, character, 9999f, 9999f, "", -1, "")
