/*
 * Draws a square button, sized like IconButton, filled with whatever the color lambda returns, and
 * runs action on press. The colour is read on every draw, so the swatch follows changes without
 * being rebuilt. It is created at (0, 0), so whatever lays it out must position it.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.InputWithModifiers

/**
 * A clickable swatch showing a colour, filled with that colour and drawn inside the colour
 * frame sprite.
 */
internal class ColorSwatchButton(
    key: String,
    private val color: () -> Int,
    private val action: () -> Unit
) : AbstractButton(0, 0, IconButton.SIZE, IconButton.SIZE, EditorText.of(key)) {

    init {
        setTooltip(Tooltip.create(EditorText.tooltip(key)))
    }

    override fun onPress(input: InputWithModifiers) = action()

    override fun extractContents(graphics: GuiGraphicsExtractor) {
        // Inset by a pixel so the colour sits inside the frame sprite.
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000.toInt() or color())
        // OR-ing in 0xFF000000 makes the fill fully opaque whatever alpha the colour carries. The
        // frame sprite is drawn after the fill so it covers the fill's edges.
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.COLOR_FRAME, x, y, width, height)
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)
}
