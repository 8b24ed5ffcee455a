/*
 * Places a circle of a given size inside a container, in touch with circles already placed, and
 * keeps all circles in a list that the implementer supplies through getCircles. placeCircle tries,
 * in turn, a top-centred first circle, then spots that touch two existing circles (computed by
 * intersectingCircles), then random spots that touch one existing circle. After each failed
 * attempt it lets circles reach further past the sides. The new circle is appended to getCircles,
 * so that call must return the same list every time. applyTo turns a circle into a view's size and
 * margins.
 */
package com.dorderio.app.widget

import android.view.View
import android.view.ViewGroup
import util.dpF
import java.util.Random
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

interface Circles {
    companion object {
        /**
         * Shared by every implementer.
         */
        val random = Random()

        val sqrt2 = Math.sqrt(2.0)
    }

    class Circle(val x: Double, val y: Double, val radius: Double) {
        /**
         * x and y are the centre, so the view's top-left corner is the centre minus the radius,
         * cut to whole pixels.
         */
        fun applyTo(params: ViewGroup.MarginLayoutParams) {
            params.width = (2 * radius).toInt()
            params.height = params.width
            params.marginStart = (x - radius).toInt()
            params.topMargin = (y - radius).toInt()
        }
    }

    fun getCircles(): MutableList<Circle>

    // The two positions where a circle of the given radius touches both given circles
    fun intersectingCircles(first: Circle, second: Circle, radius: Double): kotlin.Pair<Circle, Circle> {
        // These are the centre-to-centre distances at which the new circle just touches each given
        // circle.
        val r0 = first.radius + radius
        val r1 = second.radius + radius
        val d = sqrt((first.x - second.x) * (first.x - second.x) + (first.y - second.y) * (first.y - second.y))
        // a is the distance from first's centre, along the line of centres, to the chord that
        // joins both solutions, and h is half that chord. For circles of radius 1 at (0,0) and
        // (4,0) with radius 1: r0=r1=2, d=4, a=2, h=0, so both results are (2,0). If the circles
        // are too far apart, h is NaN, and equal centres divide by zero. Such results fail the
        // bounds check in placeCircle.
        val a = (r0 * r0 - r1 * r1 + d * d) / (2.0 * d)
        val h = sqrt(r0 * r0 - a * a)
        val x2 = first.x + a * (second.x - first.x) / d
        val y2 = first.y + a * (second.y - first.y) / d
        // Moving by plus or minus h at right angles to the line of centres gives the two
        // mirror-image solutions.
        val x3ValueA = x2 + h * (second.y - first.y) / d
        val y3ValueA = y2 - h * (second.x - first.x) / d
        val x3ValueB = x2 - h * (second.y - first.y) / d
        val y3ValueB = y2 + h * (second.x - first.x) / d

        return kotlin.Pair(
            Circle(x3ValueA, y3ValueA, radius),
            Circle(x3ValueB, y3ValueB, radius)
        )
    }

    fun placeCircle(container: View, sizeRatio: Double): Circle {
        // Only the width inside the padding counts, and the diameter is that width times
        // sizeRatio.
        val availableWidth = (container.width - container.paddingLeft - container.paddingRight)
        val diameter = availableWidth * sizeRatio
        val radius = diameter / 2
        // Circles may overlap by up to 1 dp and still count as not overlapping.
        val overlapTolerance = 1f.dpF.toDouble()
        // The loop below widens these after each failed attempt.
        var protrusionToleranceLeft = 0
        var protrusionToleranceRight = 0

        fun Circle.inBoundsAndNoOverlap(): Boolean {
            // this.radius is needed because the local radius would otherwise shadow the
            // receiver's, while x is the receiver's. The left and right edges may pass the width
            // by the current tolerances, and the top may not go above 0. There is no bottom limit.
            if (!(-protrusionToleranceLeft <= x - this.radius && x + this.radius <= availableWidth + protrusionToleranceRight && 0 <= y - this.radius))
                return false

            getCircles().forEach { other ->
                if (hypot(x - other.x, y - other.y) < this.radius + other.radius - overlapTolerance)
                    return false
            }

            return true
        }

        fun findCircle(): Circle? {
            var circle: Circle? = null
            val circles = getCircles()

            when {
                circles.isEmpty() ->
                    circle = Circle(availableWidth / 2.0, radius, radius)
                // The random search handles a second circle, and also any placement once both
                // tolerances exceed the diameter. In both cases it resets the tolerances to 0.
                circles.size == 1 || min(protrusionToleranceLeft, protrusionToleranceRight) > diameter -> {
                    protrusionToleranceLeft = 0
                    protrusionToleranceRight = 0

                    // Try random spots touching the existing circles until one fits
                    while (circle == null) {
                        for (existingCircle in circles) {
                            val distanceBetweenCircleCenters = existingCircle.radius + radius
                            // The angle is a whole degree and the offset is cut to whole pixels,
                            // so the new circle touches the existing one only roughly.
                            val radians = Math.toRadians(random.nextInt(360).toDouble())
                            val x = existingCircle.x + (cos(radians) * distanceBetweenCircleCenters).toInt()
                            val y = existingCircle.y + (sin(radians) * distanceBetweenCircleCenters).toInt()
                            val newCircle = Circle(x, y, radius)

                            if (newCircle.inBoundsAndNoOverlap()) {
                                circle = newCircle
                                break
                            }
                        }
                    }
                }
                else -> {
                    // Generate all possible intersections of the new circle with all possible pairs of existing circles
                    val circlePairs = mutableSetOf<kotlin.Pair<Circle, Circle>>()
                    // Each unordered pair is taken once; for example, 3 circles give 3 pairs and
                    // up to 6 candidates.
                    circles.dropLast(1).forEachIndexed { index, circle1 ->
                        circles.drop(index + 1).forEach { circle2 ->
                            circlePairs.add(Pair(circle1, circle2))
                        }
                    }

                    // Among all possible intersections, find those that are in bounds and don't overlap and pick one of them
                    val possibleCircles = mutableListOf<Circle>()

                    fun Circle.addIfInBoundsAndNoOverlap() {
                        if (inBoundsAndNoOverlap())
                            possibleCircles.add(this)
                    }

                    circlePairs.forEach { (circle1, circle2) ->
                        val (newCircleA, newCircleB) = intersectingCircles(circle1, circle2, radius)

                        newCircleA.addIfInBoundsAndNoOverlap()
                        newCircleB.addIfInBoundsAndNoOverlap()
                    }

                    if (possibleCircles.isNotEmpty())
                        // Picks one valid candidate at random, each equally likely. If there are
                        // none, findCircle returns null and the outer loop tries again with wider
                        // tolerances.
                        circle = possibleCircles[random.nextInt(possibleCircles.size)]
                }
            }

            return circle
        }

        var circle: Circle? = null

        // Each failed attempt lets circles stick out a bit further past the sides
        while (circle == null) {
            circle = findCircle()

            // After each failed attempt the allowed overhang grows by one padding width per side,
            // and by at least one pixel.
            protrusionToleranceLeft += container.paddingLeft.coerceAtLeast(1)
            protrusionToleranceRight += container.paddingRight.coerceAtLeast(1)
        }

        // Stored before returning, so the next placement keeps clear of it.
        getCircles() += circle!!

        return circle!!
    }
}
