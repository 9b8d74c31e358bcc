/*
 * Registers custom-payload types with Fabric's play-phase registries. Each type gets one
 * StreamCodec that pairs the packet's own write method with a decoder supplied by the caller.
 * Clientbound types go to the clientbound registry, and serverbound types go to the serverbound
 * one, optionally with a raised byte limit. Encoding always delegates to AbstractPacket.write, so
 * each decoder must read fields in exactly the order that write emits them.
 */
package dev.elnedor.journeyclient.core.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

/**
 * Helpers for registering Fabric custom-payload packets with consistent wiring.
 */
object PayloadRegistration {
    /**
     * Registers a clientbound ([CustomPacketPayload] sent by the server) payload with the
     * supplied [id]. [decoder] should construct a packet by reading from the supplied
     * [FriendlyByteBuf].
     */
    fun <T : AbstractPacket> registerClientbound(
        id: CustomPacketPayload.Type<T>,
        decoder: (FriendlyByteBuf) -> T,
    ) {
        PayloadTypeRegistry.clientboundPlay().register(id, codec(decoder))
    }

    /**
     * Registers a serverbound ([CustomPacketPayload] sent to the server) payload.
     * Supply [maxBytes] for any payload whose serialized form can exceed the default size limit.
     */
    fun <T : AbstractPacket> registerServerbound(
        id: CustomPacketPayload.Type<T>,
        decoder: (FriendlyByteBuf) -> T,
        maxBytes: Int? = null,
    ) {
        // Null keeps the registry's default size limit; any other value switches to registerLarge
        // with that value as the cap.
        if (maxBytes == null) {
            PayloadTypeRegistry.serverboundPlay().register(id, codec(decoder))
        } else {
            PayloadTypeRegistry.serverboundPlay().registerLarge(id, codec(decoder), maxBytes)
        }
    }

    private fun <T : AbstractPacket> codec(
        decoder: (FriendlyByteBuf) -> T,
    ): StreamCodec<FriendlyByteBuf, T> = object : StreamCodec<FriendlyByteBuf, T> {
        override fun encode(buffer: FriendlyByteBuf, packet: T) = packet.write(buffer)

        // Whatever the decoder does not consume, or reads past, breaks the round trip with write.
        override fun decode(buffer: FriendlyByteBuf): T = decoder(buffer)
    }
}
