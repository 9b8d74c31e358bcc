/*
 * Builds and memoises brush footprints. The of function clamps the size and then reuses or builds
 * an offset table by testing each cell of a size-by-size grid against the shape. forEach walks
 * that table as x, y pairs added to a centre pixel.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import kotlin.math.abs
import kotlin.math.max

/**
 * A brush footprint: the pixel offsets (relative to the centre) it paints, stored
 * as consecutive x, y pairs.
 *
 * Memoised per (shape, size), with the size clamped to 1..[MAX_SIZE].
 */
internal class Brush private constructor(
    val shape: BrushShape,
    val size: Int,
    val offsets: IntArray,
) {

    /** Invokes [action] with the absolute pixel of every modified texel. */
    inline fun forEach(centerX: Int, centerY: Int, action: (x: Int, y: Int) -> Unit) {
        var i = 0
        while (i < offsets.size) {
            action(centerX + offsets[i], centerY + offsets[i + 1])
            i += 2
        }
    }

    companion object {

        /** The largest brush size. */
        const val MAX_SIZE = 16

        private val cache = HashMap<Int, Brush>()

        fun of(shape: BrushShape, size: Int): Brush {
            val clamped = size.coerceIn(1, MAX_SIZE)
            // The key packs ordinal and clamped size, and since sizes stay at most 16 no two pairs
            // collide; CIRCLE at size 3 keys to 103.
            return cache.getOrPut(shape.ordinal * 100 + clamped) {
                Brush(shape, clamped, build(shape, clamped))
            }
        }

        private fun build(shape: BrushShape, size: Int): IntArray {
            val offsets = ArrayList<Int>()
            // Shape tests measure from the exact centre, which is 1.5 for size 4.
            val half = (size - 1) / 2.0
            // Stored offsets count from this integer origin, so even sizes lean negative: size 4
            // gives origin 1 and offsets -1 through 2.
            val origin = (size - 1) / 2
            // The max with zero keeps size 1 at radius 0 instead of -0.25, so its single centre
            // cell is still included. Size 3 gives 1.75, admitting edge midpoints at distance 1
            // but not corners at 2.
            val circleRadius = max(0.0, size * size / 4.0 - 0.5)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    val dx = x - half
                    val dy = y - half
                    val included = when (shape) {
                        BrushShape.SQUARE -> true
                        BrushShape.CIRCLE -> dx * dx + dy * dy <= circleRadius
                        BrushShape.DIAMOND -> abs(dx) + abs(dy) <= size / 2.0
                        BrushShape.HORIZONTAL -> y == origin
                        BrushShape.VERTICAL -> x == origin
                        BrushShape.SLASH -> x + y == size - 1
                        BrushShape.BACKSLASH -> x == y
                    }
                    if (included) {
                        offsets += x - origin
                        offsets += y - origin
                    }
                }
            }
            return offsets.toIntArray()
        }
    }
}
