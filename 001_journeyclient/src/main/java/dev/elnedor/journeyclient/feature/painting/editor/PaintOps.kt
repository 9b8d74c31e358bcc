/*
 * Computes which canvas cells a drawing or selection tool affects, leaving the caller to change
 * anything. Lines and shapes report cells one at a time through inline callbacks, so a caller's
 * plotting lambda costs no closure allocation. Fill regions and drag rectangles come back as
 * BitSets indexed y * width + x, the same row-major order as CanvasPixels.argb. A region from
 * matchingRegion can therefore be passed back as the within mask of a later call, and outline
 * turns any such mask into edge segments.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import java.util.BitSet
import kotlin.math.abs

/**
 * Pure pixel algorithms for the canvas editor: they plan pixels and hand them to the caller, which applies them.
 *
 * - [line] is Bresenham.
 * - [matchingRegion] is a tolerance-matched region, contiguous or global, optionally restricted to an existing mask.
 * - The shape plans ([rectangleShape] / [ellipseShape]) stroke or fill.
 * - [outline] and [rectangle] build selection edges and masks.
 */
internal object PaintOps {
    /**
     * Draw a line from ([x0], [y0]) to ([x1], [y1]) by Bresenham's algorithm, handing every lattice point to [plot] as
     * `(x, y)`. Bresenham keeps the choice integer-only and appropriate to an axis-aligned pixel grid, where every step
     * is a unit move.
     */
    inline fun line(x0: Int, y0: Int, x1: Int, y1: Int, plot: (x: Int, y: Int) -> Unit) {
        var x = x0
        var y = y0
        val dx = abs(x1 - x0)
        // dy is stored negated so one error term can balance both axes. For (0,0) to (3,1): dx=3,
        // dy=-1, error starts at 2, and the plotted cells are (0,0), (1,0), (2,1), (3,1).
        val dy = -abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1
        val sy = if (y0 < y1) 1 else -1
        var error = dx + dy
        while (true) {
            plot(x, y)
            // The exit check comes after plot, so the endpoint is always drawn and a zero-length
            // line plots exactly one cell.
            if (x == x1 && y == y1) return
            val doubled = 2 * error
            if (doubled >= dy) {
                error += dy
                x += sx
            }
            // Both branches can fire in one pass, which produces a diagonal step.
            if (doubled <= dx) {
                error += dx
                y += sy
            }
        }
    }

    /**
     * The region of pixels matching the colour at ([startX], [startY]) within [tolerance] (inclusive), compared by
     * [ColorMath.distance]. An empty region is returned when the start lies outside [pixels] or outside [within].
     *
     * - [contiguous] picks between every matching pixel anywhere and only the start's four-connected region. The
     *   connected region is grown by an explicit stack, not recursion.
     * - [within], when given, restricts the region to pixels already set in it.
     */
    fun matchingRegion(
        pixels: CanvasPixels,
        startX: Int,
        startY: Int,
        tolerance: Int,
        contiguous: Boolean,
        within: BitSet? = null,
    ): BitSet {
        // The early returns hand back this BitSet with no bits set.
        val region = BitSet(pixels.argb.size)
        if (!pixels.contains(startX, startY)) return region
        val w = pixels.width
        val h = pixels.height
        val argb = pixels.argb
        val seed = startY * w + startX
        // The seed must itself lie inside within, otherwise nothing can be selected.
        if (within != null && !within.get(seed)) return region
        val target = argb[seed]
        // visit returns the new stack pointer. It marks a cell before pushing it, so every index
        // is pushed at most once.
        fun visit(index: Int, stack: IntArray, sp: Int): Int {
            if (region.get(index)) return sp
            if (within != null && !within.get(index)) return sp
            // Each cell is compared with the seed's colour, not with its neighbour's, so a gradual
            // gradient cannot creep beyond the tolerance.
            if (ColorMath.distance(argb[index], target) > tolerance) return sp
            region.set(index)
            stack[sp] = index
            return sp + 1
        }
        if (!contiguous) {
            for (i in argb.indices) {
                // A null within makes every pixel eligible.
                if (within?.get(i) ?: true) {
                    if (ColorMath.distance(argb[i], target) <= tolerance) region.set(i)
                }
            }
            return region
        }
        // A capacity of argb.size cannot overflow, because the seed is marked before the loop and
        // every later index is pushed at most once.
        val stack = IntArray(argb.size)
        var sp = 0
        stack[sp++] = seed
        region.set(seed)
        while (sp > 0) {
            val i = stack[--sp]
            val x = i % w
            val y = i / w
            // These bounds checks stop index arithmetic from wrapping from one row's end onto the
            // next row.
            if (x > 0) sp = visit(i - 1, stack, sp)
            if (x < w - 1) sp = visit(i + 1, stack, sp)
            if (y > 0) sp = visit(i - w, stack, sp)
            if (y < h - 1) sp = visit(i + w, stack, sp)
        }
        return region
    }

    /**
     * Stroke ([outline]) the rectangle between the drag's two corners, filling its [interior] when [filled].
     * Normalises the corners and emits each cell once: border cells go to [outline], inner cells to [interior].
     */
    inline fun rectangleShape(
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        filled: Boolean,
        outline: (x: Int, y: Int) -> Unit,
        interior: (x: Int, y: Int) -> Unit,
    ) {
        val minX = minOf(x0, x1)
        val maxX = maxOf(x0, x1)
        val minY = minOf(y0, y1)
        val maxY = maxOf(y0, y1)
        for (y in minY..maxY) {
            for (x in minX..maxX) {
                // A box one cell wide or tall consists only of ring cells, so filled has no effect
                // on it. A 3x3 box gives eight outline cells and one interior cell at its centre.
                val onRing = x == minX || x == maxX || y == minY || y == maxY
                if (onRing) outline(x, y) else if (filled) interior(x, y)
            }
        }
    }

    /**
     * Stroke ([outline]) the ellipse inscribed in the drag's bounding box, filling its [interior] when [filled]. It
     * walks the box only within [pixels]' extent widened by [clip] on every side, and an outline pixel is one whose
     * four neighbours are not all inside the curve, so the stroke closes on itself. Each cell is emitted once. A box
     * under three wide or tall has no neighboured interior, so its in-shape cells draw whole as the outline.
     */
    inline fun ellipseShape(
        pixels: CanvasPixels,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        filled: Boolean,
        clip: Int,
        outline: (x: Int, y: Int) -> Unit,
        interior: (x: Int, y: Int) -> Unit,
    ) {
        val minX = minOf(x0, x1)
        val maxX = maxOf(x0, x1)
        val minY = minOf(y0, y1)
        val maxY = maxOf(y0, y1)
        val width = maxX - minX + 1
        val height = maxY - minY + 1

        // The clamped ranges still emit cells up to clip beyond the canvas. A box lying wholly
        // outside that widened extent yields an empty range and emits nothing.
        for (y in maxOf(minY, -clip)..minOf(maxY, pixels.height - 1 + clip)) {
            for (x in maxOf(minX, -clip)..minOf(maxX, pixels.width - 1 + clip)) {
                if (!insideEllipse(x - minX, y - minY, width, height)) continue
                // Neighbours outside the box count as outside the curve, so in-shape cells on the
                // box's border are always outline.
                val edge =
                    !insideEllipse(x - minX - 1, y - minY, width, height) ||
                        !insideEllipse(x - minX + 1, y - minY, width, height) ||
                        !insideEllipse(x - minX, y - minY - 1, width, height) ||
                        !insideEllipse(x - minX, y - minY + 1, width, height)
                if (edge) outline(x, y) else if (filled) interior(x, y)
            }
        }
    }

    /** Whether offset ([dx], [dy]) from an ellipse's top-left corner - in a [width]-by-[height] box - lies inside it. */
    fun insideEllipse(dx: Int, dy: Int, width: Int, height: Int): Boolean {
        if (dx !in 0 until width || dy !in 0 until height) return false
        if (width < 3 || height < 3) return true
        val rx = width / 2.0
        val ry = height / 2.0
        // ux and uy are the normalised offsets of the pixel's centre from the box's centre.
        val ux = (dx + 0.5 - rx) / rx
        val uy = (dy + 0.5 - ry) / ry
        // The threshold sits below 1 by 0.5/(rx*ry). For a 5x5 box it is 0.92: corner (0,0) scores
        // 1.28 and is outside, while (1,0) scores 0.80 and is inside.
        return ux * ux + uy * uy <= 1.0 - 0.5 / (rx * ry)
    }

    /**
     * The boundary of [mask] as flat `x1,y1,x2,y2` segments along pixel edges: first every maximal horizontal run of
     * edges between a set and an unset pixel row-wise, then every maximal vertical run column-wise.
     */
    fun outline(
        mask: BitSet,
        w: Int,
        h: Int,
    ): IntArray {
        // Segments are stored as consecutive groups of four ints.
        val segments = ArrayList<Int>()

        // Cells outside the grid read as unset, so set pixels on the canvas border still get an
        // edge there.
        fun at(
            x: Int,
            y: Int,
        ): Boolean = x in 0 until w && y in 0 until h && mask.get(y * w + x)
        // y runs to h inclusive so the bottom row is compared with the outside row below it. The
        // extra x == w step closes any run that is still open. A single set pixel in a 1x1 mask
        // yields (0,0,1,0), (0,1,1,1), (0,0,0,1) and (1,0,1,1).
        for (y in 0..h) {
            var runStart = -1
            for (x in 0..w) {
                val edge = x < w && (at(x, y - 1) != at(x, y))
                if (edge && runStart < 0) runStart = x
                if (!edge && runStart >= 0) {
                    segments += runStart
                    segments += y
                    segments += x
                    segments += y
                    runStart = -1
                }
            }
        }
        for (x in 0..w) {
            var runStart = -1
            for (y in 0..h) {
                val edge = y < h && (at(x - 1, y) != at(x, y))
                if (edge && runStart < 0) runStart = y
                if (!edge && runStart >= 0) {
                    segments += x
                    segments += runStart
                    segments += x
                    segments += y
                    runStart = -1
                }
            }
        }
        return segments.toIntArray()
    }

    /** The selection mask for a drag from ([startX], [startY]) to ([endX], [endY]), clipped to [pixels]' bounds. */
    fun rectangle(
        pixels: CanvasPixels,
        startX: Int,
        startY: Int,
        endX: Int,
        endY: Int,
    ): BitSet {
        val mask = BitSet(pixels.argb.size)
        // Clamping keeps drags that leave the canvas inside its bounds. A drag from x=-5 to x=-2
        // clamps to x0=0 and x1=-2, which the check below turns into an empty mask.
        val x0 = minOf(startX, endX).coerceAtLeast(0)
        val x1 = maxOf(startX, endX).coerceAtMost(pixels.width - 1)
        val y0 = minOf(startY, endY).coerceAtLeast(0)
        val y1 = maxOf(startY, endY).coerceAtMost(pixels.height - 1)
        if (x0 > x1) return mask
        // BitSet.set excludes its end index, hence the +1. Each row is filled as one range, and an
        // inverted y span simply skips the loop.
        for (y in y0..y1) mask.set(y * pixels.width + x0, y * pixels.width + x1 + 1)
        return mask
    }
}
