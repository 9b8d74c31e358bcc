/*
 * Binds each clientbound payload id to its companion read function, so incoming bytes decode into
 * packet objects before receivers handle them.
 */
package dev.elnedor.journeyclient.feature.cosmetics.network

import dev.elnedor.journeyclient.core.network.PayloadRegistration

object CosmeticPayloads {
    fun register() {
        PayloadRegistration.registerClientbound(
            ClientboundUpdateCosmetics.id,
            ClientboundUpdateCosmetics::read
        )

        PayloadRegistration.registerClientbound(
            ClientboundUpdateCosmeticManifest.id,
            ClientboundUpdateCosmeticManifest::read
        )
    }
}
