/*
 * Serializes a canvas patch as four varints for position and size, then a length-prefixed byte
 * body. The read method consumes the fields in exactly the order that write emits them, so the two
 * must change together. Packets that embed a patch reuse this layout.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import net.minecraft.network.FriendlyByteBuf

/**
 * Wire format for a [CanvasPatch].
 *
 * Layout:
 *   - varint x, varint y, varint width, varint height
 *   - byte array body, bounded by [MAX_BODY_BYTES] when read
 */
object CanvasPatchCodec {
    fun write(buffer: FriendlyByteBuf, patch: CanvasPatch) {
        buffer.writeVarInt(patch.x)
        buffer.writeVarInt(patch.y)
        buffer.writeVarInt(patch.width)
        buffer.writeVarInt(patch.height)
        buffer.writeByteArray(patch.body)
    }

    fun read(buffer: FriendlyByteBuf): CanvasPatch {
        val x = buffer.readVarInt()
        val y = buffer.readVarInt()
        val width = buffer.readVarInt()
        val height = buffer.readVarInt()
        // A body longer than MAX_BODY_BYTES makes the read fail rather than allocate it.
        val body = buffer.readByteArray(MAX_BODY_BYTES)
        return CanvasPatch(x, y, width, height, body)
    }

    const val MAX_BODY_BYTES = 278528
}
