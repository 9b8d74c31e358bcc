/*
 * Sets up the client side of the cosmetics system. At startup it initializes bedrock resources and
 * the environment. It registers a disconnect hook and receivers for the two clientbound cosmetic
 * packets. Per-entity updates go through CosmeticEntities.update, whose block has that entity's
 * equipped map in scope, and manifest packets are handed to CosmeticRegistry.update. onAddLayer
 * attaches head, body and arm render layers to the player renderers found in a skin-type map.
 */
package dev.elnedor.journeyclient

import dev.elnedor.journeyclient.bedrock.BedrockResources
import dev.elnedor.journeyclient.cosmetic.CosmeticEntities
import dev.elnedor.journeyclient.cosmetic.CosmeticRegistry
import dev.elnedor.journeyclient.cosmetic.physics.CosmeticPhysics
import dev.elnedor.journeyclient.environment.HalloweenEnvironment
import dev.elnedor.journeyclient.layer.ArmRenderLayer
import dev.elnedor.journeyclient.layer.BodyRenderLayer
import dev.elnedor.journeyclient.layer.HeadRenderLayer
import dev.elnedor.journeyclient.packet.clientbound.ClientboundUpdateCosmeticManifest
import dev.elnedor.journeyclient.packet.clientbound.ClientboundUpdateCosmetics
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1657
import net.minecraft.class_591
import net.minecraft.class_8685
import net.minecraft.class_897
import net.minecraft.class_922

object JourneyClient : ClientModInitializer {
    override fun onInitializeClient() {
        BedrockResources.initialize()
        HalloweenEnvironment.initialize()
        // Cosmetic physics is cleared whenever the client leaves a server, so that state does not
        // outlive the connection.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> CosmeticPhysics.clear() }
        ClientPlayNetworking.registerGlobalReceiver(ClientboundUpdateCosmetics.id) { packet, _ ->
            packet.entityUpdates.forEach { entityUpdate ->
                CosmeticEntities.update(entityUpdate.entityId) {
                    // Updates are keyed by cosmetic type: a non-null cosmetic replaces whatever
                    // sat in that slot, and a null one unequips it, so one packet can both equip
                    // and clear slots. If a type appears twice in one entity update, the later
                    // entry wins.
                    entityUpdate.cosmeticUpdates.forEach { cosmeticUpdate ->
                        if (cosmeticUpdate.cosmetic != null) {
                            equipped[cosmeticUpdate.type] = cosmeticUpdate.cosmetic
                        } else {
                            equipped.remove(cosmeticUpdate.type)
                        }
                    }
                }
            }
        }
        ClientPlayNetworking.registerGlobalReceiver(ClientboundUpdateCosmeticManifest.id) { packet, _ ->
            CosmeticRegistry.update(packet.cosmetics)
        }
    }

    /**
     * The first skin-type entry is required: its cast is non-null, so a null map or a missing
     * entry throws here. The second entry is optional, and each of its lookups is skipped when
     * absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun onAddLayer(skinMap: Map<class_8685.class_7920, class_897<out class_1657>>?) {
        (skinMap?.get(class_8685.class_7920.field_41123) as class_922<class_1657, class_591<class_1657>>).run {
            // Head, body and arm layers are added to this renderer in that order, each constructed
            // with false as its flag.
            method_4046(HeadRenderLayer(this, false))
            method_4046(BodyRenderLayer(this, false))
            method_4046(ArmRenderLayer(this, false))
        }

        (skinMap[class_8685.class_7920.field_41122] as class_922<class_1657, class_591<class_1657>>?)?.run {
            // The second skin type is looked up once per layer, and its layers get true as their
            // flag, marking them apart from the first renderer's layers.
            method_4046(HeadRenderLayer(this, true))
        }
        (skinMap[class_8685.class_7920.field_41122] as class_922<class_1657, class_591<class_1657>>?)?.run {
            method_4046(BodyRenderLayer(this, true))
        }
        (skinMap[class_8685.class_7920.field_41122] as class_922<class_1657, class_591<class_1657>>?)?.run {
            method_4046(ArmRenderLayer(this, true))
        }
    }
}
