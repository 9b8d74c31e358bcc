/*
 * Client-side entry point that starts the cosmetic, Halloween and painting features, in that
 * order, when the game client initializes.
 */
package dev.elnedor.journeyclient

import dev.elnedor.journeyclient.feature.cosmetics.CosmeticFeature
import dev.elnedor.journeyclient.feature.halloween.HalloweenFeature
import dev.elnedor.journeyclient.feature.painting.PaintingClientFeature

import net.fabricmc.api.ClientModInitializer

object JourneyClient : ClientModInitializer {
    override fun onInitializeClient() {
        CosmeticFeature.initializeClient()
        HalloweenFeature.initialize()
        PaintingClientFeature.initialize()
    }
}
