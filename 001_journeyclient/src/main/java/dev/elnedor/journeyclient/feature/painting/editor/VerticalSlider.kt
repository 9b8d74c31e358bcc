/*
 * Draws a vertical integer slider whose track top stands for max and bottom for min. Clicks and
 * drags map the pointer's y position to a value through set, which clamps the value and reports
 * real changes to onChange. The show method updates the value silently when a panel is rebuilt.
 * Drawing places the knob from the current value and shows the number beside it while the slider
 * is hovered or dragged.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.narration.NarrationElementOutput
import net.minecraft.client.input.MouseButtonEvent
import kotlin.math.roundToInt

/**
 * A vertical slider for an integer value between [min] and [max].
 */
internal class VerticalSlider(
    x: Int,
    y: Int,
    height: Int,
    private val key: String,
    private val min: Int,
    /** Value at the TOP of the track. */
    private val max: Int,
    initial: Int,
    private val onChange: (Int) -> Unit,
) : AbstractWidget(x, y, WIDTH, height, EditorText.of(key)) {

    /** The current value, clamped to [min]..[max]. */
    var value = initial.coerceIn(min, max)
        /**
         * The value changes only through set or show, so it always stays within min..max.
         */
        private set

    /**
     * While dragging, the knob stays highlighted and the value stays shown even after the pointer
     * leaves the widget.
     */
    private var dragging = false

    init {
        refreshTooltip()
    }

    /** Set the value, clamp, and notify [onChange] (only on an actual change). */
    fun set(newValue: Int) {
        val clamped = newValue.coerceIn(min, max)
        // Returning early avoids repeated onChange calls while a drag stays on the same step.
        if (clamped == value) return
        value = clamped
        refreshTooltip()
        onChange(value)
    }

    /** Restore a remembered value without firing [onChange] (panel rebuilt). */
    fun show(newValue: Int) {
        value = newValue.coerceIn(min, max)
        refreshTooltip()
    }

    private fun refreshTooltip() {
        // The tooltip is rebuilt on every change so it always shows the current value.
        setTooltip(Tooltip.create(EditorText.of("$key.value", value)))
    }

    /** Track top maps to [max], track bottom to [min]. */
    private fun knobY(): Int {
        // Worked example: min 0, max 10, value 7 and height 62 give a fraction of 0.3 and a travel
        // of 50, so the knob top is at y + 15.
        val fraction = (max - value).toFloat() / (max - min)
        return y + (fraction * (height - KNOB_HEIGHT)).roundToInt()
    }

    private fun setFromMouse(mouseY: Double) {
        val travel = (height - KNOB_HEIGHT).toDouble()
        // Half the knob height is subtracted so the knob centres under the pointer; the result is
        // clamped and then inverted. With y = 0 and mouseY = 21: (21 - 6) / 50 = 0.3, giving a
        // fraction of 0.7 and a value of 7.
        val fraction = 1.0 - ((mouseY - y - KNOB_HEIGHT / 2.0) / travel).coerceIn(0.0, 1.0)
        set(min + (fraction * (max - min)).roundToInt())
    }

    override fun onClick(event: MouseButtonEvent, doubleClick: Boolean) {
        // A click jumps straight to the pointed value and starts drag tracking.
        dragging = true
        setFromMouse(event.y())
    }

    override fun onDrag(event: MouseButtonEvent, dx: Double, dy: Double) {
        setFromMouse(event.y())
    }

    override fun onRelease(event: MouseButtonEvent) {
        dragging = false
    }

    override fun extractWidgetRenderState(graphics: GuiGraphicsExtractor) {
        // The track sprite is centred horizontally in the widget.
        graphics.blitSprite(
            GuiPipeline.TEXTURED,
            EditorSprites.SLIDER_TRACK,
            x + (width - TRACK_WIDTH) / 2,
            y, TRACK_WIDTH, height,
        )

        // The highlight and the value label share this condition.
        val active = isHovered || dragging
        val knobY = knobY()
        graphics.blitSprite(
            GuiPipeline.TEXTURED,
            if (active) EditorSprites.SLIDER_KNOB_HOVERED else EditorSprites.SLIDER_KNOB,
            x, knobY, width, KNOB_HEIGHT,
        )

        // Reveal the value beside the knob while it is being touched.
        if (active) {
            val font = Minecraft.getInstance().font
            // The value label sits 3 pixels to the right of the widget, level with the knob.
            graphics.text(
                font, EditorText.of("$key.short", value),
                x + width + 3, knobY + 2,
                EditorSprites.INK, false,
            )
        }
    }

    override fun updateWidgetNarration(output: NarrationElementOutput) = defaultButtonNarrationText(output)

    companion object {
        // The knob fills the full width, and the 8-pixel track is centred in it: (14 - 8) / 2 = 3.
        const val WIDTH = 14
        private const val KNOB_HEIGHT = 12
        private const val TRACK_WIDTH = 8
    }
}
