/*
 * Carries, for each entity UUID, a list of per-type cosmetic changes, where each change either
 * names a cosmetic id or carries none. write emits the entity count, then for each entity its UUID
 * and a counted list of updates. Each update is a type ordinal and a boolean flag, followed by the
 * id only when the flag is true. read takes the fields back in the same order, and an update with
 * a null cosmetic round-trips as null because the flag alone stands for it.
 */
package dev.elnedor.journeyclient.packet.clientbound

import dev.elnedor.journeyclient.cosmetic.CosmeticType
import dev.elnedor.journeyclient.packet.AbstractPacket
import java.util.UUID
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710

class ClientboundUpdateCosmetics(
    val entityUpdates: List<EntityUpdate> = emptyList()
) : AbstractPacket() {

    override fun write(buffer: class_2540) {
        buffer.method_53002(entityUpdates.size)
        entityUpdates.forEach{
            buffer.method_10797(it.entityId)
            buffer.method_53002(it.cosmeticUpdates.size)
            it.cosmeticUpdates.forEach { update ->
                buffer.method_53002(update.type.ordinal)
                // A present flag precedes the optional cosmetic id
                if (update.cosmetic != null) {
                    buffer.method_52964(true)
                    buffer.method_10814(update.cosmetic)
                } else {
                    buffer.method_52964(false)
                }
            }

        }
    }

    companion object {
        val id = class_8710.class_9154<ClientboundUpdateCosmetics>(
            class_2960.method_60654("journeyclient:update_cosmetics")
        )

        fun read(buffer: class_2540): ClientboundUpdateCosmetics {
            val entityUpdates = mutableListOf<EntityUpdate>()

            val amountEntities = buffer.readInt()
            for (i in 0..<amountEntities) {
                val entityId = buffer.method_10790()
                val cosmeticUpdates = mutableListOf<CosmeticUpdate>()
                val amountUpdates = buffer.readInt()
                for (j in 0..<amountUpdates) {
                    val type = CosmeticType.entries[buffer.readInt()]
                    // Reading the string only when the flag is true keeps the buffer aligned with
                    // write, which emits no string for a null cosmetic.
                    val cosmetic: String? = if (buffer.readBoolean()) {
                        buffer.method_19772()
                    } else {
                        null
                    }
                    cosmeticUpdates.add(CosmeticUpdate(type, cosmetic))
                }
                entityUpdates.add(EntityUpdate(entityId, cosmeticUpdates))
            }

            return ClientboundUpdateCosmetics(entityUpdates)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> {
        return id
    }

    class EntityUpdate(
        val entityId: UUID,
        val cosmeticUpdates: List<CosmeticUpdate>
    )

    /**
     * cosmetic defaults to null, so an update built with only a type is sent with a false flag.
     */
    class CosmeticUpdate(
        val type: CosmeticType,
        val cosmetic: String? = null
    )
}
