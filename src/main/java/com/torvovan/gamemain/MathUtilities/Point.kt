package com.torvovan.gamemain.MathUtilities

/**
 * A vertex (x, y); compared by value.
 */
data class Point(val x: Float, val y: Float)
