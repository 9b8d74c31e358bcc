/*
 * Converts between a painting's view-space anchor and its block rect on a wall, and combines
 * several rects into one. wallRect and anchorOf are an inverse pair built on minCell and
 * anchorFor, and both must get the same viewRightSign to round-trip. union checks that a set of
 * rects exactly tiles its bounding box. enclosed grows a two-corner selection until it stops
 * changing, and stitch pastes per-rect rasters into one raster of the merged bounds. The object
 * holds no state.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

/**
 * Block-grid arithmetic for paintings placed on a wall. [WallRect] coordinates are in blocks;
 * [WallRect.top] is the negated world Y of the rect's highest row, and the horizontal axis is
 * mirrored for views whose right-hand sign is not positive.
 */
object CanvasGeometry {

    /**
     * Lowest cell of an axis of [size] cells placed around [anchor]. Odd sizes center on the
     * anchor; with an even [size] the anchor is the lower of the two middle cells when
     * [positiveBias] is set and the upper one otherwise.
     */
    fun minCell(anchor: Int, size: Int, positiveBias: Boolean): Int =
        if (size % 2 == 1) anchor - (size - 1) / 2
        else if (positiveBias) anchor + 1 - size / 2 else anchor - size / 2

    /**
     * Inverse of [minCell]: recovers the anchor cell from the lowest cell of an axis.
     */
    fun anchorFor(min: Int, size: Int, positiveBias: Boolean): Int =
        if (size % 2 == 1) min + (size - 1) / 2
        else if (positiveBias) min + size / 2 - 1 else min + size / 2

    /**
     * A [width]x[height] rect on [plane] anchored at ([anchorHorizontal], [anchorY]), with
     * [viewRightSign] giving the view's horizontal direction; a non-positive sign mirrors the
     * horizontal axis.
     */
    fun wallRect(plane: Int, anchorHorizontal: Int, anchorY: Int, width: Int, height: Int,
        viewRightSign: Int): WallRect {
        val minHorizontal = minCell(anchorHorizontal, width, viewRightSign > 0)
        val minY = minCell(anchorY, height, true)
        // Mirroring stores the negated highest cell as left. For example, cells 4..7 become left
        // -7, so the mirrored span -7..-4 still grows rightward.
        val left = if (viewRightSign > 0) minHorizontal else -(minHorizontal + width - 1)
        // Example: anchorY 10 and height 3 give minY 9, so the highest row is 11 and top becomes
        // -11.
        val top = -(minY + height - 1)
        return WallRect(plane, left, top, width, height)
    }

    /**
     * The view-space anchor (horizontal and Y coordinates) for [rect] under the same
     * [viewRightSign] convention — the inverse of [wallRect], so the painting anchored at that
     * point reproduces the rect for that view.
     */
    fun anchorOf(rect: WallRect, viewRightSign: Int): Pair<Int, Int> {
        // Undoes the mirroring of wallRect. Left -7 with width 4 yields minHorizontal 4 again.
        val minHorizontal = if (viewRightSign > 0) rect.left else -(rect.left + rect.width - 1)
        val minY = -(rect.top + rect.height - 1)
        return anchorFor(minHorizontal, rect.width, viewRightSign > 0) to
            anchorFor(minY, rect.height, true)
    }

    /**
     * The minimal rect enclosing every rect in [rects], or null when they are empty, lie on
     * different planes, or do not tile their enclosing rect exactly with no hole or overlap.
     */
    fun union(rects: List<WallRect>): WallRect? {
        if (rects.isEmpty()) return null
        val plane = rects[0].plane
        if (rects.any { it.plane != plane }) return null
        var left = Int.MAX_VALUE
        var top = Int.MAX_VALUE
        var right = Int.MIN_VALUE
        var bottom = Int.MIN_VALUE
        // The area is summed as a Long so that adding many large rects cannot overflow an Int.
        var area = 0L
        for (rect in rects) {
            left = minOf(left, rect.left)
            top = minOf(top, rect.top)
            right = maxOf(right, rect.right)
            bottom = maxOf(bottom, rect.bottom)
            area += rect.area
        }
        // The width is right minus left, so right and bottom act as the edges just past the last
        // cell, matching the overlap test below.
        val bounds = WallRect(plane, left, top, right - left, bottom - top)
        // Any gap makes the total area fall short. For example, 1x1 rects at left 0 and left 2
        // give bounds of width 3, area 3 against 2, so the result is null.
        if (area != bounds.area.toLong()) return null
        // Equal total area alone lets an overlap offset a gap, so reject any two rects that share
        // interior (touching edges is fine).
        for (i in rects.indices) for (j in i + 1 until rects.size) {
            val a = rects[i]; val b = rects[j]
            if (a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom) return null
        }
        return bounds
    }

    /**
     * The indices of [candidates] enclosed between [from] and [to]: the block spanned by both
     * corners, grown to absorb every rect on the same plane that it overlaps. A [from]/[to] on
     * different planes returns empty.
     */
    fun enclosed(from: WallRect, to: WallRect, candidates: List<WallRect>): Set<Int> {
        if (from.plane != to.plane) return emptySet()
        var left = minOf(from.left, to.left)
        var top = minOf(from.top, to.top)
        var right = maxOf(from.right, to.right)
        var bottom = maxOf(from.bottom, to.bottom)
        val taken = mutableSetOf<Int>()
        var grew = true
        // The loop repeats until a full pass adds no growth. It always ends, because each index
        // can be taken only once.
        while (grew) {
            grew = false
            for ((index, rect) in candidates.withIndex()) {
                // Skipping indices that are already taken keeps the result a set of distinct
                // rects. Other planes are ignored even when their coordinates overlap.
                if (index in taken || rect.plane != from.plane) continue
                // Take every rect overlapping the current block; a rect reaching past it grows the
                // block and triggers another pass.
                if (rect.left < right && rect.right > left && rect.top < bottom && rect.bottom > top) {
                    taken.add(index)
                    // A rect that is already inside the block is taken without forcing another
                    // pass.
                    if (rect.left < left || rect.top < top || rect.right > right || rect.bottom > bottom) {
                        left = minOf(left, rect.left); top = minOf(top, rect.top)
                        right = maxOf(right, rect.right); bottom = maxOf(bottom, rect.bottom)
                        grew = true
                    }
                }
            }
        }
        return taken
    }

    /**
     * Composite [parts] (each pixels at its own [WallRect]) into one raster of [bounds], pasting
     * each part at its block offset (16 pixels per block) from the bounds' top-left cell.
     */
    fun stitch(bounds: WallRect, parts: List<Pair<WallRect, CanvasPixels>>): CanvasPixels {
        // The raster is sized from the bounds' block dimensions, so every part must lie within
        // those bounds.
        val out = CanvasPixels.ofBlocks(bounds.width, bounds.height)
        for ((rect, pixels) in parts) {
            // Example: a part with left 3 inside bounds with left 1 is pasted 32 pixels from the
            // raster's left edge.
            val dx = (rect.left - bounds.left) * CanvasPixels.PIXELS_PER_BLOCK
            val dy = (rect.top - bounds.top) * CanvasPixels.PIXELS_PER_BLOCK
            out.blit(pixels, dx, dy)
        }
        return out
    }
}
