/*
 * Holds every sprite identifier the editor draws, each created once when the object is first used,
 * plus two ink colours. IconButton.Style picks from the button and tool groups, and
 * ColorSwatchButton frames its colour with COLOR_FRAME.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import net.minecraft.resources.Identifier

/**
 * Identifiers for the editor's sprites, all under `painting/<name>`, plus its ink colours.
 */
internal object EditorSprites {

    /**
     * Every name is prefixed with painting/ before PaintingContent.id turns it into an identifier.
     */
    private fun sprite(name: String): Identifier = PaintingContent.id("painting/$name")

    // Surfaces.
    val BACKGROUND: Identifier = sprite("background")
    val PANEL: Identifier = sprite("panel")
    val TOOLBAR: Identifier = sprite("toolbar")
    val CANVAS_FRAME: Identifier = sprite("canvas_frame")

    // Controls.
    val BUTTON: Identifier = sprite("button")
    val BUTTON_HOVERED: Identifier = sprite("button_hovered")
    val BUTTON_SELECTED: Identifier = sprite("button_selected")
    /**
     * TOOL and its two variants back IconButton.Style.TOOL, just as the BUTTON trio backs
     * Style.ACTION.
     */
    val TOOL: Identifier = sprite("tool")
    val TOOL_HOVERED: Identifier = sprite("tool_hovered")
    val TOOL_SELECTED: Identifier = sprite("tool_selected")

    // Text buttons.
    val TEXT_BUTTON: Identifier = sprite("text_button")
    val TEXT_BUTTON_HOVERED: Identifier = sprite("text_button_hovered")
    val TEXT_BUTTON_DISABLED: Identifier = sprite("text_button_disabled")

    // Sliders.
    val SLIDER_TRACK: Identifier = sprite("slider_track")
    val SLIDER_KNOB: Identifier = sprite("slider_knob")
    val SLIDER_KNOB_HOVERED: Identifier = sprite("slider_knob_hovered")

    // Fields.
    val FIELD: Identifier = sprite("field")
    val FIELD_FOCUSED: Identifier = sprite("field_focused")

    // Colour.
    val SWATCH: Identifier = sprite("swatch")
    val SWATCH_SELECTED: Identifier = sprite("swatch_selected")
    val SWATCH_EMPTY: Identifier = sprite("swatch_empty")
    /**
     * ColorSwatchButton draws this over its one-pixel-inset fill.
     */
    val COLOR_FRAME: Identifier = sprite("color_frame")
    val WHEEL_MARKER: Identifier = sprite("wheel_marker")
    val VALUE_FRAME: Identifier = sprite("value_frame")
    val VALUE_MARKER: Identifier = sprite("value_marker")
    val PALETTE_GRIP: Identifier = sprite("palette_grip")

    // Ink.
    const val INK = 0xFF4E3524.toInt()
    /**
     * Like INK, this is a packed ARGB value with full alpha. The hex literal is too large for an
     * Int, so it is read as a Long; toInt keeps the low 32 bits, which yields a negative Int with
     * the same bits, and the result is still allowed as a const.
     */
    const val INK_SOFT = 0xFF96704E.toInt()
}
