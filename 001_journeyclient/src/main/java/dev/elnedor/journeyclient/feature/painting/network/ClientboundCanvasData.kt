/*
 * Carries a whole canvas for one entity from server to client: the entity id, width and height as
 * varints, then the data bytes with a length prefix. The write method and the companion read must
 * keep the same field order, and type reports the companion id.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

class ClientboundCanvasData(
    val entityId: Int,
    val width: Int,
    val height: Int,
    val data: ByteArray,
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        buffer.writeVarInt(width)
        buffer.writeVarInt(height)
        buffer.writeByteArray(data)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id: CustomPacketPayload.Type<ClientboundCanvasData> =
            CustomPacketPayload.Type<ClientboundCanvasData>(Identifier.parse("journeyclient:canvas_data"))

        /**
         * Kotlin evaluates constructor arguments left to right, so the three varints fill
         * entityId, width and height in the order write sent them. The body shares the patch
         * codec's size cap.
         */
        fun read(buffer: FriendlyByteBuf): ClientboundCanvasData {
            return ClientboundCanvasData(
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readByteArray(CanvasPatchCodec.MAX_BODY_BYTES),
            )
        }
    }
}
