/*
 * Sends a list of entity ids from server to client as a varint array with a length prefix, under
 * its own payload type. The write and read methods use the matching array calls, so the length
 * prefix is handled on both sides.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

class ClientboundGlueSelection(
    val entityIds: IntArray
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarIntArray(entityIds)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id: CustomPacketPayload.Type<ClientboundGlueSelection> =
            CustomPacketPayload.Type<ClientboundGlueSelection>(Identifier.parse("journeyclient:glue_selection"))

        fun read(buffer: FriendlyByteBuf): ClientboundGlueSelection {
            // The read fails when the declared array length exceeds MAX_SELECTED. An empty array
            // is accepted and yields an empty entityIds.
            return ClientboundGlueSelection(buffer.readVarIntArray(MAX_SELECTED))
        }

        private const val MAX_SELECTED = 256
    }
}
