/*
 * Routes decoded cosmetic payloads into client state. Equip updates change each entity's equipped
 * map through CosmeticEntities.update, and a manifest passes its whole cosmetic list to
 * CosmeticRegistry.update.
 */
package dev.elnedor.journeyclient.feature.cosmetics.network

import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticEntities
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticRegistry
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

object CosmeticClientNetworking {
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(
            ClientboundUpdateCosmetics.id
        ) { packet, _ ->
            for (entityUpdate in packet.entityUpdates) {
                // Updates for one entity apply in list order, so a later entry for the same type
                // wins. For example, HAT set to "a" and then HAT set to null leaves the slot
                // empty.
                CosmeticEntities.update(entityUpdate.entityId) {
                    // A null cosmetic unequips the slot
                    for (cosmeticUpdate in entityUpdate.cosmeticUpdates) {
                        val cosmeticId = cosmeticUpdate.cosmetic

                        if (cosmeticId != null) {
                            equipped[cosmeticUpdate.type] = cosmeticId
                        } else {
                            equipped.remove(cosmeticUpdate.type)
                        }
                    }
                }
            }
        }

        ClientPlayNetworking.registerGlobalReceiver(
            ClientboundUpdateCosmeticManifest.id
        ) { packet, _ ->
            CosmeticRegistry.update(packet.cosmetics)
        }
    }
}
