package app.picker

import android.view.View
import android.view.ViewGroup
import resources.dpToPx
import java.util.Random
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A layout type that places views arranged in circles.
 */
interface CircleLayout {
    val circles: ArrayList<Circle>

    /**
     * Finds the two circles of radius [r] that touch both given circles.
     * Uses simple trigonometry based on the triangle formed by joining the centers of the circles.
     */
    fun findTangents(circle1: Circle, circle2: Circle, r: Double): Pair<Circle, Circle> =
        CirclePacker.tangentPoints(circle1, circle2, r)


    /**
     * A circle with its center at [centerX], [centerY] and the given [radius].
     */
    class Circle(
        val centerX: Double,
        val centerY: Double,
        val radius: Double
    ) {
        fun applyLayout(params: ViewGroup.MarginLayoutParams) {
            with(params) {
                // Margins position the circle's top-left corner, so the view must be laid out from
                // its parent's start and top.
                height = 2.times(radius).toInt()
                width = height
                marginStart = (centerX - radius).toInt()
                topMargin = (centerY - radius).toInt()
            }
        }
    }

    /**
     * Places and manages the circles in a circular layout.
     */
    object CirclePacker {

        /**
         * Finds a free spot for a new circle sized relative to the width of [layoutView] and adds it to the layout's circles.
         */
        fun placeCircle(layout: CircleLayout, layoutView: View, relativeRadius: Double): Circle {
            val totalWidth = layoutView.width - layoutView.paddingLeft - layoutView.paddingRight
            val diameter = totalWidth * relativeRadius
            // Equals diameter / 2; relativeRadius is actually a fraction of the width, used as the
            // diameter.
            val radius = 0.5 * relativeRadius * totalWidth

            val expectedHorizontalGap = dpToPx(1f).toDouble()

            var candidate: Circle? = null
            var xMin = 0; var xMax = 0

            do {
                when {
                    // The first circle is centered horizontally and touches the top edge.
                    layout.circles.isEmpty() -> {
                        candidate = Circle(0.5 * totalWidth, radius, radius)
                    }
                    // With one circle, or once the allowed overflow exceeds the diameter, fall
                    // back to random spots that touch an existing circle; the overflow is reset.
                    layout.circles.size == 1 || min(xMin, xMax) > diameter -> {
                        xMin = 0; xMax = 0

                        candidate = null

                        // Keeps drawing random angles until some spot fits, so this never ends if
                        // no spot can fit.
                        while (candidate == null) {
                            for (circle in layout.circles) {
                                val distanceFromCenter = circle.radius + radius

                                val angle = Math.toRadians(CircleDefaults.random.nextInt(360).toDouble())
                                val x = distanceFromCenter * cos(angle)
                                val y = distanceFromCenter * sin(angle)

                                val newCandidate = Circle(circle.centerX + x.toInt(), circle.centerY + y.toInt(), radius)

                                if (isValidPlacement(newCandidate, xMin, totalWidth, xMax, layout, expectedHorizontalGap)) {
                                    candidate = newCandidate
                                    break
                                }
                            }
                        }
                    }
                    else -> {
                        // Every unordered pair of distinct existing circles, in the form (later,
                        // earlier).
                        val cases = layout.circles.drop(1).flatMapIndexed { i, c1 ->
                            layout.circles.take(i + 1).map { c2 -> c1 to c2 }
                        }.toSet()

                        val results = mutableListOf<Circle>()

                        for ((c1, c2) in cases) {
                            val (t1, t2) = layout.findTangents(c1, c2, radius)

                            if (isValidPlacement(t1, xMin, totalWidth, xMax, layout, expectedHorizontalGap))
                                results += t1

                            if (isValidPlacement(t2, xMin, totalWidth, xMax, layout, expectedHorizontalGap))
                                results += t2
                        }

                        // Picks one valid tangent spot at random; null means the outer loop
                        // retries.
                        candidate = if (results.isNotEmpty()) results[CircleDefaults.random.nextInt(results.size)] else null
                    }
                }

                // Each failed round lets circles overflow the sides by one more padding width,
                // and by at least one pixel.
                xMin += layoutView.paddingLeft.coerceAtLeast(1)
                xMax += layoutView.paddingRight.coerceAtLeast(1)
            } while (candidate == null)

            val finalCandidate = candidate
            layout.circles += finalCandidate
            return finalCandidate
        }

        fun isValidPlacement(
            newCircle: Circle,
            xMin: Int,
            totalWidth: Int,
            xMax: Int,
            layout: CircleLayout,
            expectedHorizontalGap: Double
        ): Boolean {
            // Check view bounds...
            if (!(-xMin <= newCircle.centerX - newCircle.radius && newCircle.centerX + newCircle.radius <= xMax + totalWidth && 0 <= newCircle.centerY - newCircle.radius))
                return false

            // Check collision...
            for (circle in layout.circles) {
                val distance = hypot(newCircle.centerX - circle.centerX, newCircle.centerY - circle.centerY)

                // Circles may overlap by up to expectedHorizontalGap without being rejected.
                if (distance < newCircle.radius + circle.radius - expectedHorizontalGap)
                    return false
            }

            return true
        }

        fun tangentPoints(circle1: Circle, circle2: Circle, r: Double): Pair<Circle, Circle> {
            val x1 = circle1.centerX
            val y1 = circle1.centerY
            val R1 = circle1.radius + r

            // Define center and radius of circle 2
            val x2 = circle2.centerX
            val y2 = circle2.centerY
            val R2 = circle2.radius + r

            // Calculate the distance between the centers of the existing circles
            val D = sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1))

            // Calculate a (distance from A to P1)
            val a = (R1 * R1 - R2 * R2 + D * D) / (2 * D)

            // Calculate h (distance from P1 to the two points)
            val h = sqrt(R1 * R1 - a * a)

            // Calculate the coordinates of P1
            val xP1 = x1 + a * (x2 - x1) / D
            val yP1 = y1 + a * (y2 - y1) / D

            // The two points are calculated by moving h units perpendicular to the line AB from P1
            val xP2 = xP1 + h * (y2 - y1) / D
            val yP2 = yP1 - h * (x2 - x1) / D

            val xP3 = xP1 - h * (y2 - y1) / D
            val yP3 = yP1 + h * (x2 - x1) / D

            return Pair(
                Circle(xP2, yP2, r),
                Circle(xP3, yP3, r)
            )
        }
    }

    object CircleDefaults {
        val random = Random()

        val sqrt2 = sqrt(2.0)
    }
}
