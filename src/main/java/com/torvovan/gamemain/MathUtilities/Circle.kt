/*
 * Holds a circle as its centre coordinates x, y and radius r.
 */
package com.torvovan.gamemain.MathUtilities

data class Circle(val x: Float, val y: Float, val r: Float)
