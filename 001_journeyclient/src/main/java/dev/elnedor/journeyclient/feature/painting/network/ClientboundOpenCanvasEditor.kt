/*
 * A packet that carries only one entity id, as a varint. The write and read methods are symmetric,
 * and type returns the companion id under which this payload is identified.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/** Server → client: open the canvas editor for [entityId]. */
class ClientboundOpenCanvasEditor(
    val entityId: Int,
) : AbstractPacket() {
    /**
     * A varint takes fewer bytes for small non-negative ids, while any negative id always takes
     * five bytes.
     */
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(entityId)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id: CustomPacketPayload.Type<ClientboundOpenCanvasEditor> =
            CustomPacketPayload.Type<ClientboundOpenCanvasEditor>(Identifier.parse("journeyclient:open_canvas_editor"))

        fun read(buffer: FriendlyByteBuf): ClientboundOpenCanvasEditor = ClientboundOpenCanvasEditor(buffer.readVarInt())
    }
}
