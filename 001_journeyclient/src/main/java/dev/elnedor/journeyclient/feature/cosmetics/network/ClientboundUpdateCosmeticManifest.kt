/*
 * Carries the cosmetic catalogue from server to client as one payload. write emits a count and
 * then each cosmetic's id, display name, description and type ordinal, followed by a counted list
 * of parts. Each part is prefixed by its PartType and PlayerModelType ordinals before it writes
 * its own body. The companion read walks the same sequence back into Cosmetic objects, so both
 * sides must agree on field order and on enum declaration order, since enums travel as ordinals.
 */
package dev.elnedor.journeyclient.feature.cosmetics.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import dev.elnedor.journeyclient.feature.cosmetics.model.part.ModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.PartType
import dev.elnedor.journeyclient.feature.cosmetics.model.part.PlayerModelType
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier

class ClientboundUpdateCosmeticManifest(
    val cosmetics: List<Cosmetic> = listOf(),
) : AbstractPacket() {
    /**
     * Returns the companion id so the payload can be matched to the reader registered for that id.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    override fun write(buffer: FriendlyByteBuf) {
        // The count prefix tells read how many cosmetic records follow; an empty list writes only
        // 0.
        buffer.writeInt(cosmetics.size)
        for (cosmetic in cosmetics) {
            buffer.writeUtf(cosmetic.id)
            buffer.writeUtf(cosmetic.displayName)
            buffer.writeUtf(cosmetic.description)
            buffer.writeInt(cosmetic.type.ordinal)

            buffer.writeInt(cosmetic.parts.size)
            for (part in cosmetic.parts) {
                // Both ordinals come before the body because read needs the PartType to choose how
                // to decode the rest of the part.
                buffer.writeInt(part.type.ordinal)
                buffer.writeInt(part.playerModelType.ordinal)
                part.write(buffer)
            }
        }
    }

    companion object {
        val id: CustomPacketPayload.Type<ClientboundUpdateCosmeticManifest> =
            CustomPacketPayload.Type(Identifier.parse("journeyclient:update_cosmetic_manifest"))

        /**
         * Example: a count of 1 and one cosmetic with 2 parts reads the id, name and description
         * strings, then the type int, then 2, then two ordinal ints plus a body for each part.
         */
        fun read(buffer: FriendlyByteBuf): ClientboundUpdateCosmeticManifest {
            val cosmetics = mutableListOf<Cosmetic>()
            val cosmeticsSize = buffer.readInt()

            for (i in 0 until cosmeticsSize) {
                val cosmeticId = buffer.readUtf()
                val cosmeticDisplayName = buffer.readUtf()
                val cosmeticDescription = buffer.readUtf()
                // Indexing entries with an ordinal outside the enum's range throws, which aborts
                // the whole read.
                val cosmeticType = CosmeticType.entries[buffer.readInt()]

                val parts = mutableListOf<ModelPart>()
                val partsSize = buffer.readInt()

                for (j in 0 until partsSize) {
                    val partType = PartType.entries[buffer.readInt()]
                    val playerModelType = PlayerModelType.entries[buffer.readInt()]

                    // Parts that cannot be read are skipped
                    parts.add(partType.read(buffer, playerModelType) ?: continue)
                }

                // parts may hold fewer entries than partsSize when part reads were skipped.
                cosmetics.add(Cosmetic(
                    cosmeticId,
                    cosmeticDisplayName,
                    cosmeticDescription,
                    cosmeticType,
                    parts
                ))
            }

            return ClientboundUpdateCosmeticManifest(cosmetics)
        }
    }
}
