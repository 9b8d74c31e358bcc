/*
 * Common contract for cosmetic parts: their kind, supported player model, and serialization.
 */
package dev.elnedor.journeyclient.feature.cosmetics.model.part

import net.minecraft.network.FriendlyByteBuf

interface ModelPart {
    val type: PartType
    val playerModelType: PlayerModelType
    fun write(buffer: FriendlyByteBuf)
}
