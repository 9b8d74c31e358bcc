/*
 * Serializes a list of cosmetics and their model parts into a packet buffer and rebuilds them on
 * the other side. write emits a count, then for each cosmetic its three strings, its type ordinal
 * and a counted list of parts, each led by two ordinals before the part writes its own data. read
 * consumes the fields in exactly that order, so a change to one side must be made to the other.
 * Enums travel as ordinals, so reordering the CosmeticType, PartType or PlayerModelType entries
 * changes the meaning of existing data.
 */
package dev.elnedor.journeyclient.packet.clientbound

import dev.elnedor.journeyclient.cosmetic.Cosmetic
import dev.elnedor.journeyclient.cosmetic.CosmeticType
import dev.elnedor.journeyclient.cosmetic.part.ModelPart
import dev.elnedor.journeyclient.cosmetic.part.PartType
import dev.elnedor.journeyclient.cosmetic.part.PlayerModelType
import dev.elnedor.journeyclient.packet.AbstractPacket
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710

class ClientboundUpdateCosmeticManifest(
    val cosmetics: List<Cosmetic> = emptyList()
) :
    AbstractPacket() {

    override fun write(buffer: class_2540) {
        buffer.method_53002(cosmetics.size)
        cosmetics.forEach {
            buffer.method_10814(it.id)
            buffer.method_10814(it.displayName)
            buffer.method_10814(it.description)
            buffer.method_53002(it.type.ordinal)

            buffer.method_53002(it.parts.size)
            // The two ordinals come first because read needs them to choose which PartType reader
            // decodes the rest of the part.
            it.parts.forEach { part ->
                buffer.method_53002(part.type.ordinal)
                buffer.method_53002(part.playerModelType.ordinal)
                part.write(buffer)
            }
        }
    }

    companion object {
        val id = class_8710.class_9154<ClientboundUpdateCosmeticManifest>(
            class_2960.method_60654("journeyclient:update_cosmetic_manifest")
        )

        fun read(buffer: class_2540): ClientboundUpdateCosmeticManifest {
            val cosmetics = mutableListOf<Cosmetic>()

            var amountCosmetics = buffer.readInt()
            for (i in 0..<amountCosmetics) {
                val id = buffer.method_19772()
                val displayName = buffer.method_19772()
                val description = buffer.method_19772()
                // An ordinal outside the enum's entries makes this index throw, which aborts the
                // whole read.
                val type = CosmeticType.entries[buffer.readInt()]

                val parts = mutableListOf<ModelPart>()

                val amountParts = buffer.readInt()
                for (j in 0..<amountParts) {
                    val partType = PartType.entries[buffer.readInt()]
                    val modelType = PlayerModelType.entries[buffer.readInt()]

                    // Parts the client cannot read are skipped
                    val part = partType.read(buffer, modelType)
                    // Because skipped parts are dropped, a cosmetic can end up with fewer parts
                    // than amountParts, or with none.
                    if (part != null) {
                        parts.add(part)
                    }
                }

                cosmetics.add(Cosmetic(
                    id,
                    displayName,
                    description,
                    type,
                    parts
                ))
            }

            return ClientboundUpdateCosmeticManifest(cosmetics)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> {
        return id
    }

}
