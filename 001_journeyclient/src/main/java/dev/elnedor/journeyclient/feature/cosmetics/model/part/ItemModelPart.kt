/*
 * Describes a cosmetic part made from an item identifier and its custom model data number, written
 * to and read back from a FriendlyByteBuf in that order.
 */
package dev.elnedor.journeyclient.feature.cosmetics.model.part

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.Identifier

class ItemModelPart(
    val item: Identifier,
    val customModelData: Int,
    override val playerModelType: PlayerModelType,
    override val type: PartType = PartType.ITEM_MODEL
) : ModelPart {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeIdentifier(item)
        buffer.writeInt(customModelData)
    }

    companion object {
        /**
         * The player model type is not in the stream; the caller passes it in.
         */
        fun read(buffer: FriendlyByteBuf, playerModelType: PlayerModelType): ItemModelPart {
            val item = buffer.readIdentifier()
            val customModelData = buffer.readInt()
            return ItemModelPart(item, customModelData, playerModelType)
        }
    }
}
