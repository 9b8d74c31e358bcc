/*
 * Carries one canvas edit from client to server as a VarInt entity id followed by a patch encoded
 * by CanvasPatchCodec. write and the companion read must keep that same field order, or the patch
 * bytes would be misread.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

/**
 * Client -> server: a region edit of the canvas entity [entityId].
 */
class ServerboundCanvasEdit(
    val entityId: Int,
    val patch: CanvasPatch,
) : AbstractPacket() {
    override fun write(buffer: FriendlyByteBuf) {
        // VarInt keeps small ids short: id 300 takes two bytes instead of four.
        buffer.writeVarInt(entityId)
        CanvasPatchCodec.write(buffer, patch)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id = CustomPacketPayload.Type<ServerboundCanvasEdit>(Identifier.parse("journeyclient:canvas_edit"))

        fun read(buffer: FriendlyByteBuf): ServerboundCanvasEdit =
            ServerboundCanvasEdit(buffer.readVarInt(), CanvasPatchCodec.read(buffer))
    }
}
