/*
 * Entry point that runs on both sides: it registers the cosmetic payload types, then initializes
 * the shared painting feature.
 */
package dev.elnedor.journeyclient

import dev.elnedor.journeyclient.feature.cosmetics.network.CosmeticPayloads
import dev.elnedor.journeyclient.feature.painting.PaintingFeature

import net.fabricmc.api.ModInitializer

object JourneyClientCommon : ModInitializer {
    override fun onInitialize() {
        CosmeticPayloads.register()
        PaintingFeature.initialize()
    }
}
