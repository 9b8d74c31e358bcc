/*
 * Holds a canvas as an IntArray of packed colours with a validated size. It supplies copying,
 * cropping and blitting between canvases, plus the compressed form used to store or send them.
 * encode writes big-endian ARGB through deflate, and decode reverses it through inflate in exact
 * mode. CanvasPatch reuses the same deflate, inflate and canonical helpers. canonical forces alpha
 * to 0 or 0xFF, so equal pictures end up with equal bytes.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

import java.nio.ByteBuffer
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Packed 0xAARRGGBB pixels. Indices are [y * width + x].
 */
class CanvasPixels(val width: Int, val height: Int, val argb: IntArray = IntArray(width * height)) {
    init {
        // Every canvas is 1 to 256 pixels on each side, and a supplied array must match the size
        // exactly; a violation throws IllegalArgumentException.
        require(width in 1..MAX_SIDE_PIXELS && height in 1..MAX_SIDE_PIXELS) {
            "Canvas size out of range: ${width}x$height"
        }
        require(argb.size == width * height) { "Pixel array does not match ${width}x$height" }
    }

    /**
     * An x outside 0 until width is not rejected: it lands on a neighbouring row while the index
     * stays inside the array; contains does the full check.
     */
    operator fun get(x: Int, y: Int): Int = argb[y * width + x]
    operator fun set(x: Int, y: Int, color: Int) {
        argb[y * width + x] = color
    }

    fun contains(x: Int, y: Int): Boolean =
        x in 0 until width && y in 0 until height

    /**
     * True when every pixel is 0, the canonical form of transparent.
     */
    val isBlank: Boolean get() = argb.all { it == 0 }

    /**
     * The array is copied, so the copy and the original never share pixels.
     */
    fun copy() = CanvasPixels(width, height, argb.copyOf())

    /** The source must fit entirely inside this canvas at the given offset. */
    fun blit(source: CanvasPixels, destX: Int, destY: Int) {
        // There is no clipping, so a source that only partly overlaps throws instead of drawing.
        require(destX >= 0 && destY >= 0 && destX + source.width <= width && destY + source.height <= height) {
            "Blit outside canvas"
        }
        // One source row is copied per call because the two canvases can differ in width.
        for (y in 0 until source.height) {
            System.arraycopy(
                source.argb, y * source.width,
                argb, (destY + y) * width + destX,
                source.width,
            )
        }
    }

    fun crop(x: Int, y: Int, cropWidth: Int, cropHeight: Int): CanvasPixels {
        // A zero crop width or height passes this check but fails the constructor's range check.
        require(x >= 0 && y >= 0 && x + cropWidth <= width && y + cropHeight <= height) { "Crop outside canvas" }
        val cropped = CanvasPixels(cropWidth, cropHeight)
        for (row in 0 until cropHeight) {
            System.arraycopy(argb, (y + row) * width + x, cropped.argb, row * cropWidth, cropWidth)
        }
        return cropped
    }

    /** Deflate of big-endian ARGB. */
    fun encode(): ByteArray {
        if (isBlank) return EMPTY // a blank canvas encodes as no bytes at all
        // Four bytes per pixel, written big-endian by the IntBuffer view, so 0xFF102030 becomes FF
        // 10 20 30.
        val raw = ByteBuffer.allocate(argb.size * 4)
        raw.asIntBuffer().put(argb)
        return deflate(raw.array(), raw.capacity())
    }

    companion object {
        const val PIXELS_PER_BLOCK = 16
        const val MAX_SIDE_BLOCKS = 16
        /**
         * 16 pixels per block times at most 16 blocks gives a 256-pixel maximum side.
         */
        const val MAX_SIDE_PIXELS = PIXELS_PER_BLOCK * MAX_SIDE_BLOCKS
        private val EMPTY = ByteArray(0)
        /**
         * OR-ing this in keeps the colour channels and forces full alpha: canonical(0x80FF0000) is
         * 0xFFFF0000, while canonical(0x00123456) is 0.
         */
        private const val OPAQUE = 0xFF shl 24

        /** Fully transparent pixels map to zero; any other alpha becomes fully opaque. */
        fun canonical(color: Int) = if (color ushr 24 == 0) 0 else color or OPAQUE

        /**
         * A size of 2x3 blocks gives 32x48 pixels; more than 16 blocks on a side throws from init.
         */
        fun ofBlocks(widthBlocks: Int, heightBlocks: Int) =
            CanvasPixels(widthBlocks * PIXELS_PER_BLOCK, heightBlocks * PIXELS_PER_BLOCK)

        /** Null for an out-of-range size or a malformed body; an empty body is a blank canvas. */
        fun decode(width: Int, height: Int, data: ByteArray): CanvasPixels? {
            // The size is checked before allocating, so an out-of-range size yields null instead
            // of an exception.
            if (width !in 1..MAX_SIDE_PIXELS || height !in 1..MAX_SIDE_PIXELS) return null
            // This pairs with encode, which writes a blank canvas as no bytes.
            if (data.isEmpty()) return CanvasPixels(width, height)
            // Exact mode demands precisely four bytes per pixel, so both short and long streams
            // are rejected.
            val raw = inflate(data, width * height * 4, exact = true) ?: return null
            val pixels = IntArray(width * height)
            ByteBuffer.wrap(raw).asIntBuffer().get(pixels)
            // normalize alpha so each picture has a single encoding
            for (index in pixels.indices) pixels[index] = canonical(pixels[index])
            return CanvasPixels(width, height, pixels)
        }

        // output starts at a quarter of the input and doubles whenever it fills up
        internal fun deflate(raw: ByteArray, length: Int): ByteArray {
            val deflater = Deflater(Deflater.DEFAULT_COMPRESSION)
            return try {
                deflater.setInput(raw, 0, length)
                deflater.finish()
                // An input of 1024 bytes starts with a 256-byte buffer; tiny inputs still get 64
                // bytes.
                var out = ByteArray(maxOf(64, length / 4))
                var size = 0
                while (!deflater.finished()) {
                    // The buffer grows only when it is full, so each deflate call has room for at
                    // least one byte.
                    if (size == out.size) out = out.copyOf(out.size * 2)
                    size += deflater.deflate(out, size, out.size - size)
                }
                out.copyOf(size)
            } finally {
                // end frees the native zlib memory even when deflating throws.
                deflater.end()
            }
        }

        /** Null for both corrupt bytes and streams that expand past [maxLength]; with [exact], also for
         *  streams that end short of it. */
        internal fun inflate(data: ByteArray, maxLength: Int, exact: Boolean): ByteArray? {
            val inflater = Inflater()
            return try {
                inflater.setInput(data)
                // Allocating maxLength up front bounds memory however far the data would expand.
                val out = ByteArray(maxLength)
                var size = 0
                while (size < maxLength && !inflater.finished()) {
                    val written = inflater.inflate(out, size, maxLength - size)
                    // No output while the inflater wants more input or a preset dictionary means
                    // the stream is truncated or cannot be read, so it yields null.
                    if (written == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                    size += written
                }
                // a stream that is not finished once the output is full has an overflow byte, which must
                // read as corruption
                if (!inflater.finished() && (inflater.inflate(ByteArray(1)) != 0 || !inflater.finished())) return null
                if (exact && size != maxLength) return null
                // Only a short result is copied; a full buffer is returned as it is.
                if (size == maxLength) out else out.copyOf(size)
            } catch (e: DataFormatException) {
                // Malformed deflate data becomes null, like every other rejection here.
                null
            } finally {
                inflater.end()
            }
        }
    }
}
