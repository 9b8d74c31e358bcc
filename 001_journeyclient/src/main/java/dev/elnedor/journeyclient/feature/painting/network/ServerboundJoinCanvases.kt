/*
 * Sends the canvas join gesture to the server as two VarInt canvas ids and a boolean, which the
 * companion read takes back in the same order.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Client -> server: the canvas join gesture from [anchorId] to [endId]; [join] tells whether
 * to join or not.
 */
class ServerboundJoinCanvases(
    val anchorId: Int,
    val endId: Int,
    val join: Boolean,
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        // A negative id such as NONE still encodes, but it takes the full five VarInt bytes
        // because its top bit is set.
        buffer.writeVarInt(anchorId)
        buffer.writeVarInt(endId)
        // The boolean is a single byte, so the whole payload is 3 to 11 bytes.
        buffer.writeBoolean(join)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        /** Sentinel for an absent id. */
        const val NONE: Int = -1

        val id =
            CustomPacketPayload.Type<ServerboundJoinCanvases>(Identifier.parse("journeyclient:join_canvases"))

        fun read(buffer: FriendlyByteBuf): ServerboundJoinCanvases =
            ServerboundJoinCanvases(buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean())
    }
}
