/*
 * Registers the payload types for the mod's two server-to-client packets, so incoming buffers can
 * be turned into packet objects. Each type pairs its id with a codec that writes through the
 * packet's own write method and reads through the decoder supplied for that packet.
 */
package dev.elnedor.journeyclient

import dev.elnedor.journeyclient.packet.AbstractPacket
import dev.elnedor.journeyclient.packet.clientbound.ClientboundUpdateCosmeticManifest
import dev.elnedor.journeyclient.packet.clientbound.ClientboundUpdateCosmetics
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

object JourneyClientCommon : ModInitializer {
    override fun onInitialize() {
        registerClientbound(ClientboundUpdateCosmetics.id) { ClientboundUpdateCosmetics.read(it) }
        registerClientbound(ClientboundUpdateCosmeticManifest.id) { ClientboundUpdateCosmeticManifest.read(it) }
    }

    /**
     * Encoding always defers to AbstractPacket.write, while decoding depends entirely on the
     * passed decoder, so the two must agree on the buffer layout.
     */
    fun <T : AbstractPacket> registerClientbound(
        id: class_8710.class_9154<T>,
        decoder: (class_2540) -> T
    ) {
        PayloadTypeRegistry.playS2C().register(id, object : class_9139<class_2540, T> {
            override fun encode(buf: class_2540, value: T) = value.write(buf)
            override fun decode(buf: class_2540): T     = decoder(buf)
        })
    }
}
