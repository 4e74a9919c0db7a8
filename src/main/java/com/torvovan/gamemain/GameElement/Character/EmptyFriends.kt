/*
 * A Friends subclass constructed with an empty name and id −1.
 */
package com.torvovan.gamemain.GameElement.Character

class EmptyFriends : Friends("", -1)
