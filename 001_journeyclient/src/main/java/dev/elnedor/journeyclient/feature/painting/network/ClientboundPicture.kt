/*
 * Delivers a picture, identified by a PictureId made of two longs, together with a revision,
 * dimensions and data bytes. An empty data array doubles as the marker for a picture that could
 * not be supplied. The missing method builds that form with revision, width and height set to
 * zero, and isMissing checks only the data length.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

class ClientboundPicture(
    val picture: PictureId,
    val revision: Int,
    val width: Int,
    val height: Int,
    val data: ByteArray,
) : AbstractPacket() {
    /**
     * Any instance whose data is empty reports missing, whatever its revision or size fields hold.
     */
    val isMissing: Boolean get() = data.isEmpty()

    override fun write(buffer: FriendlyByteBuf) {
        // The high half is written before low. The read method relies on left-to-right argument
        // evaluation to rebuild the id in that same order.
        buffer.writeLong(picture.high)
        buffer.writeLong(picture.low)
        buffer.writeVarInt(revision)
        buffer.writeVarInt(width)
        buffer.writeVarInt(height)
        buffer.writeByteArray(data)
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    companion object {
        val id: CustomPacketPayload.Type<ClientboundPicture> =
            CustomPacketPayload.Type<ClientboundPicture>(Identifier.parse("journeyclient:picture"))

        fun missing(picture: PictureId): ClientboundPicture = ClientboundPicture(picture, 0, 0, 0, ByteArray(0))

        /**
         * The data body shares the canvas patch size cap, so a longer array fails the read.
         */
        fun read(buffer: FriendlyByteBuf): ClientboundPicture = ClientboundPicture(
            PictureId(buffer.readLong(), buffer.readLong()),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readByteArray(CanvasPatchCodec.MAX_BODY_BYTES),
        )
    }
}
