/*
 * Holds three vertices and their centroid, and compares triangles by vertex set rather than order.
 * Vertex matching relies on Point equality.
 */
package com.torvovan.gamemain.MathUtilities

class Triangle constructor(val vertex1: Point, val vertex2: Point, val vertex3: Point) {

    /**
     * Centroid, the mean of the three vertices, fixed at construction.
     */
    val center: Point = Point(

        ((vertex1.x + vertex2.x + vertex3.x) / 3),

        ((vertex1.y + vertex2.y + vertex3.y) / 3)

    )

    /**
     * Overloads rather than overrides equals(Any?), so == and collections still use identity; all
     * six vertex orderings of target are tried.
     */
    fun equals(target: Triangle): Boolean {

        return if (vertex1 == target.vertex1 && vertex2 == target.vertex2 && vertex3 == target.vertex3

            || vertex1 == target.vertex1 && vertex2 == target.vertex3 && vertex3 == target.vertex2

            || vertex1 == target.vertex2 && vertex2 == target.vertex1 && vertex3 == target.vertex3

            || vertex1 == target.vertex2 && vertex2 == target.vertex3 && vertex3 == target.vertex1

            || vertex1 == target.vertex3 && vertex2 == target.vertex1 && vertex3 == target.vertex2

            || vertex1 == target.vertex3 && vertex2 == target.vertex2 && vertex3 == target.vertex1) true

        else false

    }

    /**
     * True when any of the nine vertex pairs matches.
     */
    fun isShareVertex(triangle: Triangle): Boolean {

        return if (vertex1 == triangle.vertex1 || vertex1 == triangle.vertex2 || vertex1 == triangle.vertex3

            || vertex2 == triangle.vertex1 || vertex2 == triangle.vertex2 || vertex2 == triangle.vertex3

            || vertex3 == triangle.vertex1 || vertex3 == triangle.vertex2 || vertex3 == triangle.vertex3)  true

        else false

    }

}
