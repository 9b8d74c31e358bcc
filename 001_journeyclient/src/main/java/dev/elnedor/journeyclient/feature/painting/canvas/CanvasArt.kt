/*
 * Describes the artwork on a canvas item and converts it to and from saved data and network bytes.
 * CODEC reads named fields and hands them to fromCodecFields. When a save has no picture but does
 * have older pixel data, that path calls adoptLegacy, which gives the pixels to legacyImporter and
 * names the picture by its content. STREAM_CODEC writes a flag byte and then only the sections the
 * flags announce, so encode and decode must keep the same order. Signatures from either path are
 * passed through Signature.cleaned.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

import com.mojang.serialization.Codec
import com.mojang.serialization.DataResult
import com.mojang.serialization.codecs.RecordCodecBuilder
import io.netty.buffer.ByteBuf
import io.netty.handler.codec.DecoderException
import java.nio.ByteBuffer
import java.util.Optional
import net.minecraft.network.codec.ByteBufCodecs
import net.minecraft.network.codec.StreamCodec
import org.slf4j.LoggerFactory

/**
 * An item canvas's artwork.
 *
 * The description is [width] × [height] canvas cells, each 16 px. A blank canvas has no [picture].
 */
data class CanvasArt @JvmOverloads constructor(
    val width: Int,
    val height: Int,
    val picture: PictureId? = null,
    val glow: Boolean = false,
    val waxed: Boolean = false,
    val signature: Signature? = null,
    /** The revision of [picture]; 0 on a blank canvas. */
    val revision: Int = 0,
) {
    /**
     * A canvas with no picture is blank. Its revision is 0 on every construction path in this file
     * except the public constructor.
     */
    val isBlank: Boolean get() = picture == null

    /** Whether the canvas has been sealed or signed. */
    val locked: Boolean get() = waxed || signature != null

    /**
     * This canvas with its signature's generation raised by one, or `null` when it is unsigned
     * or its signature is already at [Signature.MAX_GENERATION].
     */
    fun asCopy(): CanvasArt? {
        val signature = signature ?: return null
        // MAX_GENERATION is 2. A signature at generation 0 or 1 yields a copy at 1 or 2, and a
        // signature already at 2 yields null.
        if (signature.generation >= Signature.MAX_GENERATION) return null
        return copy(signature = signature.copy(generation = signature.generation + 1))
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger("JourneyClient/Painting")
        /**
         * Sides are counted in cells. STREAM_CODEC.decode checks the same 1 to 16 range by hand.
         */
        private val SIDE: Codec<Int> = Codec.intRange(1, CanvasPixels.MAX_SIDE_BLOCKS)
        /**
         * A string that PictureId.parse rejects fails the whole decode with an error, not a blank
         * canvas.
         */
        private val PICTURE: Codec<PictureId> = Codec.STRING.comapFlatMap(
            { PictureId.parse(it)?.let { DataResult.success(it) } ?: DataResult.error { "Not a picture name: $it" } },
            PictureId::toString,
        )

        /** Upper limit on the size of legacy pixel data. */
        private const val MAX_LEGACY_BYTES = 266_240

        /** Pixels stored next to the name by older data; read when present, never written back. */
        private val LEGACY_PIXELS: Codec<ByteArray> = Codec.BYTE_BUFFER.comapFlatMap(
            { buffer ->
                if (buffer.remaining() > MAX_LEGACY_BYTES) DataResult.error { "Canvas data too large" }
                else DataResult.success(ByteArray(buffer.remaining()).also(buffer.duplicate()::get))
            },
            ByteBuffer::wrap,
        )

        /** Receives legacy pixels when they are adopted. */
        @Volatile
        var legacyImporter: ((CanvasPixels) -> Unit)? = null

        /**
         * The pixels field's getter always returns empty, so encoding never writes it. Older saves
         * are rewritten as a picture name once they are saved again.
         */
        val CODEC: Codec<CanvasArt> = RecordCodecBuilder.create { instance ->
            instance.group(
                SIDE.fieldOf("width").forGetter(CanvasArt::width),
                SIDE.fieldOf("height").forGetter(CanvasArt::height),
                PICTURE.optionalFieldOf("picture").forGetter { Optional.ofNullable(it.picture) },
                Codec.intRange(0, Int.MAX_VALUE).optionalFieldOf("revision", 0).forGetter(CanvasArt::revision),
                LEGACY_PIXELS.optionalFieldOf("pixels").forGetter { Optional.empty() },
                Codec.BOOL.optionalFieldOf("glow", false).forGetter(CanvasArt::glow),
                Codec.BOOL.optionalFieldOf("waxed", false).forGetter(CanvasArt::waxed),
                Signature.CODEC.optionalFieldOf("signature").forGetter { Optional.ofNullable(it.signature) },
            ).apply(instance) { width, height, picture, revision, legacy, glow, waxed, signature ->
                fromCodecFields(width, height, picture, revision, legacy, glow, waxed, signature)
            }
        }

        private fun fromCodecFields(
            width: Int,
            height: Int,
            picture: Optional<PictureId>,
            revision: Int,
            legacy: Optional<ByteArray>,
            glow: Boolean,
            waxed: Boolean,
            signature: Optional<Signature>,
        ): CanvasArt {
            // A saved picture name wins. Legacy pixels are decoded only when the name is absent,
            // and a corrupt or blank legacy image leaves art null.
            val art = picture.orElse(null)
                ?: legacy.map { adoptLegacy(width, height, it) }.orElse(null)
            // If neither source gives a picture, a stored revision is dropped to 0 so that a blank
            // canvas always carries revision 0.
            return CanvasArt(width, height, art, glow, waxed, signature.orElse(null), if (art == null) 0 else revision)
        }

        /** Adopts legacy pixel data; returns its content-derived name, or `null` if corrupt or blank. */
        private fun adoptLegacy(width: Int, height: Int, data: ByteArray): PictureId? {
            // Cells are turned into pixel sides at 16 px each, so a 2×3 canvas decodes a 32×48
            // image.
            val pixels = CanvasPixels.decode(width * CanvasPixels.PIXELS_PER_BLOCK, height * CanvasPixels.PIXELS_PER_BLOCK, data)
            if (pixels == null) {
                LOGGER.warn("A {}x{} canvas item carried corrupt pixel data; it is now blank", width, height)
                return null
            }
            // Blank images return before the importer runs, so legacyImporter sees only non-blank
            // pixels, and before any name is derived.
            if (pixels.isBlank) return null
            legacyImporter?.invoke(pixels)
            return PictureId.ofContent(pixels)
        }

        /**
         * These readers and writers enforce the same length limits as Signature.CODEC.
         */
        private val TITLE_STREAM = ByteBufCodecs.stringUtf8(Signature.MAX_TITLE_LENGTH)
        private val AUTHOR_STREAM = ByteBufCodecs.stringUtf8(Signature.MAX_AUTHOR_LENGTH)

        /**
         * Each flag is one bit of the single byte written after the sides.
         */
        private const val FLAG_GLOW = 0x01
        private const val FLAG_WAXED = 0x02
        private const val FLAG_SIGNED = 0x04
        private const val FLAG_PAINTED = 0x08
        /** `flags` bits this version understands. */
        private const val KNOWN_FLAGS = FLAG_GLOW or FLAG_WAXED or FLAG_SIGNED or FLAG_PAINTED

        val STREAM_CODEC: StreamCodec<ByteBuf, CanvasArt> = object : StreamCodec<ByteBuf, CanvasArt> {
            override fun encode(buffer: ByteBuf, art: CanvasArt) {
                ByteBufCodecs.VAR_INT.encode(buffer, art.width)
                ByteBufCodecs.VAR_INT.encode(buffer, art.height)
                val picture = art.picture
                val signature = art.signature
                // For example, a glowing, signed, unpainted canvas writes 0x01 or 0x04, which is
                // 0x05.
                buffer.writeByte(
                    (if (art.glow) FLAG_GLOW else 0) or (if (art.waxed) FLAG_WAXED else 0) or
                        (if (signature != null) FLAG_SIGNED else 0) or
                        (if (picture != null) FLAG_PAINTED else 0),
                )
                // The picture section is two longs followed by the revision. The signature section
                // follows it, and decode reads them in exactly this order.
                if (picture != null) {
                    buffer.writeLong(picture.high)
                    buffer.writeLong(picture.low)
                    ByteBufCodecs.VAR_INT.encode(buffer, art.revision)
                }
                if (signature != null) {
                    TITLE_STREAM.encode(buffer, signature.title)
                    AUTHOR_STREAM.encode(buffer, signature.author)
                    ByteBufCodecs.VAR_INT.encode(buffer, signature.generation)
                }
            }

            override fun decode(buffer: ByteBuf): CanvasArt {
                val width = ByteBufCodecs.VAR_INT.decode(buffer)
                val height = ByteBufCodecs.VAR_INT.decode(buffer)
                // This rejects the sizes that SIDE would reject in saved data before anything else
                // is read.
                if (width !in 1..CanvasPixels.MAX_SIDE_BLOCKS || height !in 1..CanvasPixels.MAX_SIDE_BLOCKS) {
                    throw DecoderException("Canvas art size out of range: ${width}x$height")
                }
                // The flag byte is read signed. A byte with its top bit set sign-extends to a
                // negative Int, and the unknown-bits check below then rejects it like any other
                // unknown bit.
                val flags = buffer.readByte().toInt()
                if (flags and KNOWN_FLAGS.inv() != 0) {
                    throw DecoderException("Unknown canvas art flags: $flags")
                }
                val picture = if (flags and FLAG_PAINTED != 0) PictureId(buffer.readLong(), buffer.readLong()) else null
                // A var-int can arrive negative. It is raised to 0, and the revision is not read
                // at all when no picture was flagged.
                val revision = if (picture != null) ByteBufCodecs.VAR_INT.decode(buffer).coerceAtLeast(0) else 0
                val signature = if (flags and FLAG_SIGNED != 0) {
                    // Text and generation from the network go through the same cleaning and
                    // clamping as saved data.
                    Signature.cleaned(
                        TITLE_STREAM.decode(buffer),
                        AUTHOR_STREAM.decode(buffer),
                        ByteBufCodecs.VAR_INT.decode(buffer),
                    )
                } else {
                    null
                }
                return CanvasArt(width, height, picture, flags and FLAG_GLOW != 0, flags and FLAG_WAXED != 0, signature, revision)
            }
        }
    }

    /** The title, author and copy generation a signed canvas carries. */
    data class Signature(val title: String, val author: String, val generation: Int) {
        companion object {
            const val MAX_TITLE_LENGTH = 32
            const val MAX_AUTHOR_LENGTH = 64
            /**
             * Generations run from 0 to 2. asCopy refuses to copy a canvas at this value.
             */
            const val MAX_GENERATION = 2

            /**
             * Codec.string checks the raw lengths first, and cleaned then strips and clamps the
             * text. A missing generation means 0.
             */
            val CODEC: Codec<Signature> = RecordCodecBuilder.create { instance ->
                instance.group(
                    Codec.string(0, MAX_TITLE_LENGTH).fieldOf("title").forGetter(Signature::title),
                    Codec.string(0, MAX_AUTHOR_LENGTH).fieldOf("author").forGetter(Signature::author),
                    Codec.intRange(0, MAX_GENERATION).optionalFieldOf("generation", 0).forGetter(Signature::generation),
                ).apply(instance) { title, author, generation -> cleaned(title, author, generation) }
            }

            /** Drops section signs and control characters, trims, and cuts the text to [maxLength]. */
            fun clean(text: String, maxLength: Int): String = buildString {
                // Only the section sign itself is dropped, not the character after it. For
                // example, " §aHi\n " becomes " aHi " and then trims to "aHi".
                for (char in text) if (char != '§' && !char.isISOControl()) append(char)
            }.trim().take(maxLength)

            /** Builds a signature with cleaned text and the generation clamped to its range. */
            fun cleaned(title: String, author: String, generation: Int): Signature =
                Signature(clean(title, MAX_TITLE_LENGTH), clean(author, MAX_AUTHOR_LENGTH), generation.coerceIn(0, MAX_GENERATION))
        }
    }
}
