/*
 * Client-side cosmetics setup: initializeClient initializes icons and resources, registers a
 * disconnect listener that clears cosmetic physics state so nothing carries over to the next
 * connection, and then registers network receivers.
 */
package dev.elnedor.journeyclient.feature.cosmetics

import dev.elnedor.journeyclient.feature.cosmetics.network.CosmeticClientNetworking
import dev.elnedor.journeyclient.feature.cosmetics.physics.CosmeticPhysics
import dev.elnedor.journeyclient.feature.cosmetics.render.icon.CosmeticIcons
import dev.elnedor.journeyclient.feature.cosmetics.resource.CosmeticResources
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents

object CosmeticFeature {
    fun initializeClient() {
        CosmeticIcons.initialize()
        CosmeticResources.initialize()

        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> CosmeticPhysics.clear() }

        CosmeticClientNetworking.registerReceivers()
    }
}
