package dev.elnedor.journeyclient.core.network

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

/**
 * Base class for network packets.
 */
abstract class AbstractPacket : CustomPacketPayload {
    /**
     * Writes this packet's contents to the given [FriendlyByteBuf].
     */
    abstract fun write(buffer: FriendlyByteBuf)
}
