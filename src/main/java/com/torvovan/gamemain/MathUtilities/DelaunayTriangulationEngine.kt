/*
 * Builds a Delaunay triangulation of pointList into triangles during construction, by inserting
 * one point at a time. The init block runs process, which first seeds the set with an equilateral
 * triangle enclosing the screen rectangle. It then inserts each point in list order and finally
 * drops every triangle touching a seed vertex. Each insertion removes every triangle whose
 * circumcircle holds the point. The hole is refilled with triangles joining the point to edges
 * that belonged to only one removed triangle.
 */
package com.torvovan.gamemain.MathUtilities

import com.torvovan.gamemain.DisplayManager
import com.badlogic.gdx.utils.Array

class DelaunayTriangulationEngine(val pointList: Array<Point>) {

    /**
     * Triangle does not override equals(Any?) or hashCode, so membership and removal here go by
     * instance identity.
     */
    val triangles = HashSet<Triangle>()

    /**
     * Set by firstTriangleSetup and read by firstTriangleTearDown, so process must run them in
     * that order.
     */
    private lateinit var hugeTriangle: Triangle

    init {

        process()

    }

    private fun process() {

        firstTriangleSetup()

        incrementalMethod()

        firstTriangleTearDown()

    }

    private fun firstTriangleSetup() {

        // Spans x from 0 to DisplayManager.width and y from 0 to DisplayManager.height, with top
        // above bottom.
        val screen = Rectangle(0f, DisplayManager.width, DisplayManager.height, 0f)

        hugeTriangle = getTriangleIncludingRectangle(screen)

        triangles.add(hugeTriangle)

    }

    private fun incrementalMethod() {

        // Candidate triangles paired with a flag telling whether they were registered more than once
        val candidateTriangles = Pair(Array <Triangle> (), Array <Boolean> ())

        for(point in pointList) {

            val deleteTriangleArray = Array<Triangle>()

            for (triangle in triangles) {

                val circumscribedCircle = getCircleIncludingTriangle(triangle)

                val distance = Math.hypot(
                    (circumscribedCircle.x - point.x).toDouble(),
                    (circumscribedCircle.y - point.y).toDouble()
                ).toFloat()

                // A point exactly on the circle counts as inside, so that triangle is removed too.
                if(distance > circumscribedCircle.r) continue

                // An edge shared by two removed triangles yields the same vertex set twice here,
                // which flags it as interior.
                registerCandidatedTriangleToMap(candidateTriangles,

                    Triangle(point, triangle.vertex1, triangle.vertex2)

                )

                registerCandidatedTriangleToMap(candidateTriangles,

                    Triangle(point, triangle.vertex2, triangle.vertex3)

                )

                registerCandidatedTriangleToMap(candidateTriangles,

                    Triangle(point, triangle.vertex3, triangle.vertex1)

                )

                deleteTriangleArray.add(triangle)

            }

            // Removal waits until the scan ends because changing a HashSet while iterating it
            // throws ConcurrentModificationException.
            for (triangle in deleteTriangleArray) {

                triangles.remove(triangle)

            }

            deleteTriangleArray.clear()

            for (i in candidateTriangles.first.withIndex()) {

                // Only triangles registered once border the hole; flagged duplicates lie inside it
                // and are dropped.
                if(candidateTriangles.second[i.index] == false) triangles.add(i.value)

            }

            // Clearing both lists keeps one point's flags from affecting the next.
            candidateTriangles.first.clear()

            candidateTriangles.second.clear()

        }

    }

    private fun firstTriangleTearDown() {

        val deleteTriangleArray = Array<Triangle>()

        // Triangles using any seed vertex come from the seed, not pointList; removal is again
        // deferred past iteration.
        for (triangle in triangles) if (hugeTriangle.isShareVertex(triangle)) deleteTriangleArray.add(triangle)

        for (triangle in deleteTriangleArray) triangles.remove(triangle)

    }

    private fun getTriangleIncludingRectangle(rectangle: Rectangle): Triangle {

        // Swaps inverted bounds in place on the caller's rectangle and recomputes the cached size.
        if (rectangle.right < rectangle.left) {
            val tmp = rectangle.left
            rectangle.left = rectangle.right
            rectangle.right = tmp
            rectangle.resetWidth()
        }

        if (rectangle.bottom > rectangle.top) {
            val tmp = rectangle.top
            rectangle.top = rectangle.bottom
            rectangle.bottom = tmp
            rectangle.resetHeight()
        }

        val circumscribedCircle = getCircleIncludingRectangle(rectangle)

        val circumscribedTriangle = getEquilateralTriangleIncludingCircle(circumscribedCircle)

        return circumscribedTriangle

    }

    private fun getCircleIncludingRectangle(rectangle: Rectangle): Circle {

        // Centre is half the width and height from the origin, as for the screen rectangle; 800 by
        // 600 gives (400, 300) and radius 500.
        val centerX = rectangle.width * 0.5f

        val centerY = rectangle.height * 0.5f

        val halfWidth = centerX - rectangle.left

        val halfHeight = centerY - rectangle.bottom

        val radius = Math.sqrt((halfWidth * halfWidth + halfHeight * halfHeight).toDouble()).toFloat()

        return Circle(centerX, centerY, radius)

    }

    private fun getCircleIncludingTriangle(triangle: Triangle): Circle {

        val vertex1 = triangle.vertex1

        val vertex2 = triangle.vertex2

        val vertex3 = triangle.vertex3

        // Twice the cross product of edges v1v2 and v1v3; it is zero for collinear vertices, and
        // Float division then yields infinity or NaN.
        val divider = 2f * ((vertex2.x - vertex1.x) * (vertex3.y - vertex1.y) - (vertex2.y - vertex1.y) * (vertex3.x - vertex1.x))

        // Circumcentre from the two perpendicular-bisector equations, solved by Cramer's rule.
        val centerX = ((vertex3.y - vertex1.y) * (vertex2.x * vertex2.x - vertex1.x * vertex1.x + vertex2.y * vertex2.y - vertex1.y * vertex1.y)+

                (vertex1.y - vertex2.y) * (vertex3.x * vertex3.x - vertex1.x * vertex1.x + vertex3.y * vertex3.y - vertex1.y * vertex1.y)) / divider

        val centerY =((vertex1.x - vertex3.x) * (vertex2.x * vertex2.x - vertex1.x * vertex1.x + vertex2.y * vertex2.y - vertex1.y * vertex1.y)+

                (vertex2.x - vertex1.x) * (vertex3.x * vertex3.x - vertex1.x * vertex1.x + vertex3.y * vertex3.y - vertex1.y * vertex1.y)) / divider

        val radius = Math.hypot((centerX - vertex1.x).toDouble(), (centerY - vertex1.y).toDouble()).toFloat()

        return Circle(centerX, centerY, radius)

    }

    private fun getEquilateralTriangleIncludingCircle(circle: Circle): Triangle {

        // An equilateral triangle with inradius r has circumradius 2r; centre (400, 300) and r 500
        // give (-466, -200), (1266, -200), (400, 1300).
        val vertex1 = Point(circle.x - Math.sqrt(3.0).toFloat() * circle.r, circle.y - circle.r)

        val vertex2 = Point(circle.x + Math.sqrt(3.0).toFloat() * circle.r, circle.y - circle.r)

        val vertex3 = Point(circle.x, circle.y + 2 * circle.r)

        return Triangle(vertex1, vertex2, vertex3)

    }

    /**
     * Linear scan using order-independent Triangle.equals; a repeat only sets the flag, so a
     * triangle is stored once however often it appears.
     */
    private fun registerCandidatedTriangleToMap(map: Pair<Array<Triangle>, Array<Boolean>>, triangle: Triangle) {

        for (i in map.first.withIndex()) {

            if (!triangle.equals(i.value)) continue

            map.second.set(i.index, true)

            return

        }

        map.first.add(triangle)

        map.second.add(false)

    }

}
