/*
 * Draws an 18-pixel button as a background sprite with a 16x16 icon on top, and runs clicked when
 * pressed. The icon and selected lambdas are read on every draw, so one button can change icon or
 * highlight as editor state changes. SIZE is shared with ColorSwatchButton, so both kinds of
 * button line up.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/**
 * An 18px sprite button: a background sprite chosen by [Style] and selection/hover state,
 * with a 16x16 icon drawn on top.
 */
class IconButton(
    x: Int,
    y: Int,
    key: String,
    private val style: Style,
    private val icon: () -> Identifier,
    private val selected: () -> Boolean = { false },
    tooltip: Component = EditorText.tooltip(key),
    private val clicked: () -> Unit
) : AbstractButton(x, y, SIZE, SIZE, EditorText.of(key)) {

    init {
        setTooltip(Tooltip.create(tooltip))
    }

    override fun onPress(input: InputWithModifiers) = clicked()

    override fun extractContents(graphics: GuiGraphicsExtractor) {
        val background =
            when {
                // Selected outranks hovered, so hovering a selected button still shows the
                // selected sprite.
                selected() -> style.selected
                isHovered -> style.hovered
                else -> style.idle
            }
        graphics.blitSprite(GuiPipeline.TEXTURED, background, x, y, width, height)
        // The 16x16 icon is centred in the button.
        graphics.blitSprite(
            GuiPipeline.TEXTURED,
            icon(),
            x + (width - Icons.SIZE) / 2,
            y + (height - Icons.SIZE) / 2,
            Icons.SIZE,
            Icons.SIZE
        )
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)

    // Each style holds the three backgrounds that the when above chooses between.
    enum class Style(val idle: Identifier, val hovered: Identifier, val selected: Identifier) {
        ACTION(EditorSprites.BUTTON, EditorSprites.BUTTON_HOVERED, EditorSprites.BUTTON_SELECTED),

        TOOL(EditorSprites.TOOL, EditorSprites.TOOL_HOVERED, EditorSprites.TOOL_SELECTED)
    }

    companion object {
        const val SIZE = 18
    }
}
