/*
 * Sends a signing request for a canvas entity as a VarInt id and a title string of at most 128
 * characters.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Client -> server: sign the painting of [entityId] with [title].
 */
class ServerboundSignCanvas(
    val entityId: Int,
    val title: String,
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        // write and read share the 128 limit. A longer title fails when written on the client, and
        // the server's readUtf throws DecoderException on one that exceeds it.
        buffer.writeUtf(title, 128)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id = CustomPacketPayload.Type<ServerboundSignCanvas>(Identifier.parse("journeyclient:sign_canvas"))

        fun read(buffer: FriendlyByteBuf): ServerboundSignCanvas =
            ServerboundSignCanvas(buffer.readVarInt(), buffer.readUtf(128))
    }
}
