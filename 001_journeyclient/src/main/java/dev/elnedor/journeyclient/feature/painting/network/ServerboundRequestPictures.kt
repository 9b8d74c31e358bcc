/*
 * Batches up to MAX_PICTURES portrait ids into one serverbound request. The wire form is a VarInt
 * count followed by each id's high long and then its low long, and read restores them in the same
 * order. A full batch of 64 is 1 + 64 × 16 = 1025 bytes.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import io.netty.handler.codec.DecoderException
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Client -> server: request portrait bytes by id, batched.
 */
class ServerboundRequestPictures(
    val pictures: List<PictureId>,
) : AbstractPacket() {

    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(pictures.size)
        for (picture in pictures) {
            buffer.writeLong(picture.high)
            buffer.writeLong(picture.low)
        }
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        /** Upper bound on ids per packet. */
        const val MAX_PICTURES: Int = 64

        val id = CustomPacketPayload.Type<ServerboundRequestPictures>(
            Identifier.parse("journeyclient:request_pictures"),
        )

        fun read(buffer: FriendlyByteBuf): ServerboundRequestPictures {
            val count = buffer.readVarInt()
            // The count is checked before anything is allocated, so a negative or oversized count
            // throws DecoderException instead of sizing the ArrayList. A count of 0 passes and
            // yields an empty list.
            if (count !in 0..MAX_PICTURES) {
                throw DecoderException("Too many pictures requested: $count")
            }
            val pictures = ArrayList<PictureId>(count)
            repeat(count) {
                // Arguments evaluate left to right, so the first long read becomes high, matching
                // write.
                pictures += PictureId(buffer.readLong(), buffer.readLong())
            }
            return ServerboundRequestPictures(pictures)
        }
    }
}
