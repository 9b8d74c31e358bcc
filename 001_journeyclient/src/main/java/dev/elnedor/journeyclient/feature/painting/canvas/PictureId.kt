/*
 * Names pictures by a 128-bit value that is random, tied to a local entity id, or derived from
 * pixel content. Its text form is lowercase hex, which parse reads back. A zero high half is
 * reserved for local ids, so random skips it.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.HexFormat

/**
 * An immutable handle naming one canvas picture: 128 bits as two longs, written as 32 lowercase hex
 * digits; [high] == 0 marks a local picture keyed by an entity id.
 */
data class PictureId(val high: Long, val low: Long) {
    val isLocal: Boolean get() = high == 0L

    override fun toString(): String =
        HEX.formatHex(ByteBuffer.allocate(16).putLong(high).putLong(low).array())

    companion object {
        private val HEX = HexFormat.of()
        private const val HEX_LENGTH = 32
        private val RANDOM = SecureRandom()

        /** A random id that is never local. */
        fun random(): PictureId {
            // The loop retries only on the rare draw where high is zero, which would otherwise
            // read as a local id.
            while (true) {
                val id = PictureId(RANDOM.nextLong(), RANDOM.nextLong())
                if (!id.isLocal) return id
            }
        }

        // The entity id is sign-extended into low, so local(-1) has low 0xFFFFFFFFFFFFFFFF.
        fun local(entityId: Int): PictureId = PictureId(0L, entityId.toLong())

        /** Content-addressed id: the first 128 bits of the SHA-256 of the size and pixels. */
        fun ofContent(pixels: CanvasPixels): PictureId {
            val buffer = ByteBuffer.allocate(8 + pixels.argb.size * 4)
            // The size is hashed along with the pixels, so a 2x8 and a 4x4 canvas with the same
            // array get different ids.
            buffer.putInt(pixels.width).putInt(pixels.height)
            // The IntBuffer view starts at position 8, right after the two size ints.
            buffer.asIntBuffer().put(pixels.argb)
            val digest = ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(buffer.array()))
            // Kotlin evaluates arguments left to right, so high takes digest bytes 0 to 7 and low
            // takes bytes 8 to 15.
            return PictureId(digest.long, digest.long)
        }

        fun parse(text: String): PictureId? {
            // Only lowercase digits are accepted, matching toString, so each id has a single text
            // form; uppercase gives null.
            if (text.length != HEX_LENGTH || text.any { it !in '0'..'9' && it !in 'a'..'f' }) return null
            val bytes = ByteBuffer.wrap(HEX.parseHex(text))
            return PictureId(bytes.long, bytes.long)
        }
    }
}
