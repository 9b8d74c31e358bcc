/*
 * Packs the changed pixels of a canvas into a compact patch and writes them back. of scans a
 * dirty-pixel bitset for its bounding rectangle and stores a presence bitmap plus the ARGB of each
 * dirty pixel, deflated through CanvasPixels. applyTo inflates that body and writes those pixels
 * into a target canvas. Both sides share one layout: bit i is bit (i and 7) of byte i ushr 3,
 * row-major inside the rectangle, then four big-endian bytes per set bit in the same order.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

import java.util.BitSet

/**
 * A rectangular slice of changed pixels: the bounding rectangle of a dirty bitmap, with only the dirty
 * pixels carried inside it.
 */
class CanvasPatch(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    /**
     * DEFLATE of a changed-pixel bitmap (one bit per rectangle pixel, row-major) followed by each set pixel's
     * raw ARGB.
     */
    val body: ByteArray,
) {
    /** Checks the rectangle against the target and both stream lengths before touching a single pixel. */
    fun applyTo(pixels: CanvasPixels): Boolean {
        // Long arithmetic keeps x + width from wrapping past Int.MAX_VALUE, so a huge offset
        // cannot slip past the bound check.
        if (x < 0 || y < 0 || width < 1 || height < 1 ||
            x.toLong() + width > pixels.width || y.toLong() + height > pixels.height
        ) return false
        val area = width * height
        // One bit per pixel, rounded up to whole bytes; a 3x3 rectangle has area 9 and needs 2 map
        // bytes.
        val mapBytes = (area + 7) ushr 3
        // The cap is the largest possible body, with every pixel set, so no body can expand beyond
        // what the rectangle can use.
        val raw = CanvasPixels.inflate(body, mapBytes + area * 4, false) ?: return false
        if (raw.size < mapBytes) return false
        val set = (0 until mapBytes).sumOf { Integer.bitCount(raw[it].toInt() and 0xFF) }
        // With area 9 and 2 map bytes, spare is 7, and the last byte shifted right by 1 must be
        // zero, since only its bit 0 holds a pixel.
        val spare = mapBytes * 8 - area
        // bits past the rectangle area must be zero, or one patch would have two encodings
        if (spare > 0 && ((raw[mapBytes - 1].toInt() and 0xFF) ushr (8 - spare)) != 0) return false
        // Requiring exactly four bytes per set bit also keeps cursor inside raw in the loop below.
        if (raw.size != mapBytes + set * 4) return false
        var cursor = mapBytes
        for (i in 0 until area) {
            if (((raw[i ushr 3].toInt() ushr (i and 7)) and 1) == 0) continue
            // Rectangle index i maps to column x + i % width and row y + i / width of the target;
            // each colour is canonicalized, so written alpha is always 0 or 0xFF.
            pixels.argb[(y + i / width) * pixels.width + x + i % width] = CanvasPixels.canonical(
                ((raw[cursor].toInt() and 0xFF) shl 24) or ((raw[cursor + 1].toInt() and 0xFF) shl 16) or
                    ((raw[cursor + 2].toInt() and 0xFF) shl 8) or (raw[cursor + 3].toInt() and 0xFF),
            )
            cursor += 4
        }
        // Pixels are written only after every check passes, so a false result leaves the target
        // untouched.
        return true
    }

    companion object {
        /** Null when no dirty bit falls inside the canvas. */
        fun of(pixels: CanvasPixels, dirty: BitSet): CanvasPatch? {
            // The edges start inverted so the first dirty pixel sets all four; right stays -1 when
            // none is found.
            var left = Int.MAX_VALUE
            var top = Int.MAX_VALUE
            var right = -1
            var bottom = -1
            var index = dirty.nextSetBit(0)
            // Bits at or past the pixel count lie outside the canvas and end the scan.
            while (index >= 0 && index < pixels.argb.size) {
                val px = index % pixels.width
                val py = index / pixels.width
                if (px < left) left = px
                if (px > right) right = px
                if (py < top) top = py
                if (py > bottom) bottom = py
                index = dirty.nextSetBit(index + 1)
            }
            if (right < 0) return null
            // On a 16-wide canvas with dirty bits 17 and 34, pixels (1,1) and (2,2) give left 1,
            // top 1, width 2 and height 2, so area 4, one map byte and a 17-byte buffer.
            val width = right - left + 1
            val height = bottom - top + 1
            val mapBytes = (width * height + 7) ushr 3
            val raw = ByteArray(mapBytes + width * height * 4)
            var cursor = mapBytes
            for (i in 0 until width * height) {
                val px = left + i % width
                val py = top + i / width
                // Clean pixels inside the rectangle get a zero bit and no colour bytes.
                if (!dirty[py * pixels.width + px]) continue
                raw[i ushr 3] = (raw[i ushr 3].toInt() or (1 shl (i and 7))).toByte()
                val color = pixels.get(px, py)
                raw[cursor++] = (color ushr 24).toByte()
                raw[cursor++] = (color ushr 16).toByte()
                raw[cursor++] = (color ushr 8).toByte()
                raw[cursor++] = color.toByte()
            }
            // Only the first cursor bytes are compressed, dropping the tail reserved for clean
            // pixels; in the example, that is 1 + 2 * 4 = 9 bytes.
            return CanvasPatch(left, top, width, height, CanvasPixels.deflate(raw, cursor))
        }
    }
}
