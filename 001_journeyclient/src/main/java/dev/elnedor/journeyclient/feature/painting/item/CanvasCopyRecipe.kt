/*
 * Implements a special crafting recipe that duplicates a canvas's art. `read` scans the grid once
 * and is called again from both `matches` and `assemble`, so the two always agree.
 * `getRemainingItems` returns each painted canvas to its slot, so only the blanks are spent.
 */
package dev.elnedor.journeyclient.feature.painting.item

import com.mojang.serialization.MapCodec
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import net.minecraft.core.NonNullList
import net.minecraft.network.codec.StreamCodec
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.item.crafting.CustomRecipe
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level

/**
 * Copies a canvas: one canvas with art and blank canvases beside it make that many canvases carrying a copy of
 * the art, and the original is handed back. Blank canvases alone do not combine.
 */
object CanvasCopyRecipe : CustomRecipe() {
    /**
     * The recipe carries no data, so both codecs are unit codecs that always yield the singleton.
     */
    val SERIALIZER: RecipeSerializer<CanvasCopyRecipe> =
        RecipeSerializer(MapCodec.unit(CanvasCopyRecipe), StreamCodec.unit(CanvasCopyRecipe))

    override fun getSerializer(): RecipeSerializer<CanvasCopyRecipe> = SERIALIZER

    /** The copied art and how many blanks accompany it, or null when the grid does not ask for a copy. */
    private fun read(input: CraftingInput): Pair<CanvasArt, Int>? {
        var source: CanvasArt? = null
        var blanks = 0
        for (slot in 0 until input.size()) {
            val stack = input.getItem(slot)
            if (stack.isEmpty) continue
            if (!stack.`is`(PaintingContent.CANVAS)) return null
            val art = stack.get(PaintingContent.CANVAS_ART)
            if (art == null) {
                blanks++
            } else {
                // Two painted canvases would leave the source ambiguous, so the grid is refused.
                if (source != null) return null
                source = art
            }
        }
        // The outputs carry `asCopy()` of the source, not the source itself. A grid with no
        // painted canvas gives null.
        val copy = source?.asCopy() ?: return null
        // A painted canvas with 3 blanks gives (copy, 3), and one with no blanks gives null.
        return if (blanks > 0) copy to blanks else null
    }

    override fun matches(input: CraftingInput, level: Level): Boolean = read(input) != null

    override fun assemble(input: CraftingInput): ItemStack {
        // Returns an empty stack if the grid no longer matches.
        val (copy, blanks) = read(input) ?: return ItemStack.EMPTY
        // The output count equals the number of blanks, each carrying the same copied art.
        return ItemStack(PaintingContent.CANVAS, blanks).apply { set(PaintingContent.CANVAS_ART, copy) }
    }

    override fun getRemainingItems(input: CraftingInput): NonNullList<ItemStack> {
        // Hand back one of each canvas carrying art, so copying does not consume the original.
        val remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY)
        for (slot in 0 until input.size()) {
            val stack = input.getItem(slot)
            // A painted slot gets back a single canvas whatever its count. Blank slots stay empty
            // and so are consumed.
            if (stack.has(PaintingContent.CANVAS_ART)) remaining[slot] = stack.copyWithCount(1)
        }
        return remaining
    }
}
