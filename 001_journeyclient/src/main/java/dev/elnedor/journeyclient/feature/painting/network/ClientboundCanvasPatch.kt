/*
 * Wraps a canvas patch with the id of the entity it targets. The entity id goes first as a varint,
 * then CanvasPatchCodec writes the patch layout. The read method mirrors that order before handing
 * the rest of the buffer to the codec.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Server → client: a [CanvasPatch] to apply to the canvas on [entityId].
 */
class ClientboundCanvasPatch(
    val entityId: Int,
    val patch: CanvasPatch,
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeVarInt(entityId)
        CanvasPatchCodec.write(buffer, patch)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id: CustomPacketPayload.Type<ClientboundCanvasPatch> =
            CustomPacketPayload.Type<ClientboundCanvasPatch>(Identifier.parse("journeyclient:canvas_patch"))

        /**
         * The entity id must be consumed first, because CanvasPatchCodec.read expects the buffer
         * to be positioned at the patch's x varint.
         */
        fun read(buffer: FriendlyByteBuf): ClientboundCanvasPatch =
            ClientboundCanvasPatch(buffer.readVarInt(), CanvasPatchCodec.read(buffer))
    }
}
