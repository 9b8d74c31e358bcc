/*
 * Draws a button of fixed height with a width chosen by the caller, and runs the supplied action
 * when pressed. On each draw it picks a frame sprite from the active and hover state, then centres
 * the label text inside it. The label colour also changes when the button is inactive.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.AbstractButton
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/**
 * A labelled action button: the accent frame sprite with centred text.
 */
internal class TextButton(
    x: Int,
    y: Int,
    width: Int,
    message: Component,
    private val action: () -> Unit,
) : AbstractButton(x, y, width, HEIGHT, message) {

    companion object {
        /**
         * Other screens read HEIGHT to lay out rows of these buttons.
         */
        const val HEIGHT = 20
    }

    override fun onPress(input: InputWithModifiers) = action()

    override fun extractContents(graphics: GuiGraphicsExtractor) {
        val sprite = when {
            // The inactive case is checked first, so hovering a disabled button still shows the
            // disabled sprite.
            !active -> EditorSprites.TEXT_BUTTON_DISABLED
            isHovered -> EditorSprites.TEXT_BUTTON_HOVERED
            else -> EditorSprites.TEXT_BUTTON
        }

        graphics.blitSprite(GuiPipeline.TEXTURED, sprite, x, y, width, height)

        val font = Minecraft.getInstance().font
        // The label is centred using 8 as the text height: for a height of 20 it is placed (20 -
        // 8) / 2 = 6 pixels down.
        graphics.text(
            font, message,
            x + (width - font.width(message)) / 2,
            y + (height - 8) / 2,
            if (active) EditorSprites.INK else EditorSprites.INK_SOFT,
            false,
        )
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)
}
