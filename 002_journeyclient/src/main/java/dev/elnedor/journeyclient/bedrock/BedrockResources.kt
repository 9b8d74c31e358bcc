/*
 * Hooks a synchronous reload listener into Fabric's resource manager helper. On every resource
 * reload it re-reads Bedrock geometry and animations, then clears the tail chain and cosmetic icon
 * caches.
 */
package dev.elnedor.journeyclient.bedrock

import dev.elnedor.journeyclient.cosmetic.CosmeticIcons
import dev.elnedor.journeyclient.cosmetic.physics.TailChainModels
import dev.elnedor.journeyclient.utils.journeyResource

import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.minecraft.class_2960
import net.minecraft.class_3264
import net.minecraft.class_3300

/**Registers a reload listener that refreshes parsed geometry, animations, and dependent caches.*/
object BedrockResources {

    fun initialize() {
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(object : SimpleSynchronousResourceReloadListener {
                // The listener is registered under the journey resource id "bedrock_assets".
                override fun getFabricId(): class_2960 = journeyResource("bedrock_assets")

                override fun method_14491(resourceManager: class_3300) {
                    BedrockModels.reload(resourceManager)
                    BedrockAnimations.reload(resourceManager)
                    // The caches are cleared only after models and animations reload, so they
                    // rebuild from the new data.
                    TailChainModels.invalidate()
                    CosmeticIcons.invalidate()
                }
            })
    }
}
