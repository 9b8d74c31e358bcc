/*
 * Sends equip changes for several entities at once, each being a UUID with a list of cosmetic type
 * and optional cosmetic id pairs. write emits the counts, the UUID and the type ordinal, then a
 * boolean presence flag followed by the id string only when one is set. read mirrors that order
 * exactly. A missing id is how an update marks a slot as cleared.
 */
package dev.elnedor.journeyclient.feature.cosmetics.network

import dev.elnedor.journeyclient.core.network.AbstractPacket
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier
import java.util.UUID

/**
 * With the default empty list, write emits only a zero count.
 */
class ClientboundUpdateCosmetics(
    val entityUpdates: List<EntityUpdate> = listOf(),
) : AbstractPacket() {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = id

    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeInt(entityUpdates.size)

        for (entityUpdate in this.entityUpdates) {
            buffer.writeUUID(entityUpdate.entityId)
            buffer.writeInt(entityUpdate.cosmeticUpdates.size)

            for (cosmeticUpdate in entityUpdate.cosmeticUpdates) {
                buffer.writeInt(cosmeticUpdate.type.ordinal)

                val cosmetic = cosmeticUpdate.cosmetic
                // The flag is needed because writeUtf cannot encode null, and read checks it
                // before deciding whether a string follows.
                if (cosmetic != null) {
                    buffer.writeBoolean(true)
                    buffer.writeUtf(cosmetic)
                } else {
                    buffer.writeBoolean(false)
                }
            }
        }
    }

    companion object {
        val id: CustomPacketPayload.Type<ClientboundUpdateCosmetics> =
            CustomPacketPayload.Type(Identifier.parse("journeyclient:update_cosmetics"))

        fun read(buffer: FriendlyByteBuf): ClientboundUpdateCosmetics {
            val entityUpdates = mutableListOf<EntityUpdate>()
            val entityUpdatesSize = buffer.readInt()

            for (i in 0 until entityUpdatesSize) {
                val entityId = buffer.readUUID()
                val cosmeticUpdates = mutableListOf<CosmeticUpdate>()
                val cosmeticUpdatesSize = buffer.readInt()

                for (j in 0 until cosmeticUpdatesSize) {
                    // An ordinal outside CosmeticType's entries throws and aborts the read.
                    val cosmeticType = CosmeticType.entries[buffer.readInt()]
                    val cosmeticId = if (buffer.readBoolean()) buffer.readUtf() else null

                    cosmeticUpdates.add(CosmeticUpdate(cosmeticType, cosmeticId))
                }

                entityUpdates.add(EntityUpdate(entityId, cosmeticUpdates))
            }

            return ClientboundUpdateCosmetics(entityUpdates)
        }
    }

    /**
     * The receiver applies cosmeticUpdates to the entity with this UUID in list order.
     */
    class EntityUpdate(
        val entityId: UUID,
        val cosmeticUpdates: List<CosmeticUpdate>,
    )

    /**
     * A null cosmetic makes the receiver remove this type from the entity's equipped map.
     */
    class CosmeticUpdate(
        val type: CosmeticType,
        val cosmetic: String? = null,
    )
}
