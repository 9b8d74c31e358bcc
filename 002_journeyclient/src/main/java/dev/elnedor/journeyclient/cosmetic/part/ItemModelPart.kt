/*
 * Holds an item identifier and a custom model data number, builds the stack to render from them
 * once at construction, and moves the part through a buffer. The stack is marked transient and is
 * never written: write sends only the identifier and then the int, and the companion read takes
 * them back in that same order and rebuilds the stack through the constructor.
 */
package dev.elnedor.journeyclient.cosmetic.part

import net.minecraft.class_1799
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9280
import net.minecraft.class_9334

/**
 * A part that renders an item with arbitrary model from resource pack.
 * @param item the item to render
 * @param customModelData the custom model data to apply to the item
 */

class ItemModelPart(
    private val item: class_2960,
    private val customModelData: Int,
    override val playerModelType: PlayerModelType,
    override val type: PartType = PartType.ITEM_MODEL
) : ModelPart {

    @Transient
    val itemStack: class_1799

    init {
        val item = class_7923.field_41178.method_10223(item)
        val itemStack = class_1799(item)
        itemStack.method_57379(
            class_9334.field_49637,
            class_9280(customModelData)
        )
        this.itemStack = itemStack
    }

    /**
     * Field order here must match read below, or the int would be read as part of the identifier.
     */
    override fun write(buffer: class_2540) {
        buffer.method_10812(item)
        buffer.method_53002(customModelData)
    }

    companion object
    {
        fun read(buffer: class_2540, playerModelType: PlayerModelType): ItemModelPart
        {
            val item = buffer.method_10810()
            val customModelData = buffer.readInt()
            return ItemModelPart(item, customModelData, playerModelType)
        }
    }
}
