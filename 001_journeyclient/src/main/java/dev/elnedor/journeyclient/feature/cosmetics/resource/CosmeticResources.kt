/*
 * On every client resource reload, rebuilds bedrock models and animations from the new resource
 * manager, then clears the tail chain model and cosmetic icon caches so they are rebuilt from the
 * fresh data. initialize registers this listener under the bedrock_assets id.
 */
package dev.elnedor.journeyclient.feature.cosmetics.resource

import dev.elnedor.journeyclient.core.resource.journeyResource
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockAnimations
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockModels
import dev.elnedor.journeyclient.feature.cosmetics.physics.TailChainModels
import dev.elnedor.journeyclient.feature.cosmetics.render.icon.CosmeticIcons

import net.fabricmc.fabric.api.resource.v1.ResourceLoader
import net.minecraft.server.packs.PackType
import net.minecraft.server.packs.resources.ResourceManagerReloadListener

/**
 * Registers client resource reload listeners for the cosmetic system.
 */
object CosmeticResources {
    fun initialize() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
            journeyResource("bedrock_assets"),
            ResourceManagerReloadListener { resourceManager ->
                BedrockModels.reload(resourceManager)
                BedrockAnimations.reload(resourceManager)
                // Invalidation runs only after both reloads finish, so the derived caches are
                // cleared once the new models and animations are in place.
                TailChainModels.invalidate()
                CosmeticIcons.invalidate()
            }
        )
    }
}
