package com.torvovan.gamemain

//2つの要素を格納するためのclass
data class MutablePair<T, U>(var first : T, var second : U)
