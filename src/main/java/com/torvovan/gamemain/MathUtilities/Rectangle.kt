/*
 * Axis-aligned bounds whose width and height are cached at construction, so they must be refreshed
 * after edits.
 */
package com.torvovan.gamemain.MathUtilities

data class Rectangle(var left: Float, var right: Float, var top: Float, var bottom: Float) {

    var width = right - left

    var height = top - bottom

    /**
     * Must follow any change to left or right.
     */
    fun resetWidth() {

        width = right - left

    }

    fun resetHeight() {

        height = top - bottom

    }

}
