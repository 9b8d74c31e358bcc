/*
 * Gathers the identifier of every canvas-editor icon in one object, so callers refer to a named
 * constant instead of building a path themselves. Each value is computed once, when the object is
 * first accessed, and is shared from then on.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import net.minecraft.resources.Identifier

/**
 * Identifiers for the canvas editor's icons, each resolved through [PaintingContent.id] under `painting/icon/<name>`.
 */
object Icons {
    /**
     * Only the trailing name varies between icons. It is inserted verbatim after the fixed prefix,
     * and the resulting identifier is whatever PaintingContent.id builds from that path.
     */
    private fun icon(name: String): Identifier = PaintingContent.id("painting/icon/$name")

    /**
     * The constants are evaluated in declaration order during object initialisation, so all of
     * them exist before any member can be read.
     */
    val PENCIL: Identifier = icon("pencil")
    val ERASER: Identifier = icon("eraser")
    val BUCKET: Identifier = icon("bucket")
    val PICKER: Identifier = icon("picker")
    val WAND: Identifier = icon("wand")
    val SELECT: Identifier = icon("select")
    val MOVE: Identifier = icon("move")
    val LINE: Identifier = icon("line")
    val RECTANGLE: Identifier = icon("rectangle")
    val ELLIPSE: Identifier = icon("ellipse")
    val UNDO: Identifier = icon("undo")
    val REDO: Identifier = icon("redo")
    val CUT: Identifier = icon("cut")
    val COPY: Identifier = icon("copy")
    val PASTE: Identifier = icon("paste")
    val DESELECT: Identifier = icon("deselect")
    val CLEAR: Identifier = icon("clear")
    val GRID: Identifier = icon("grid")
    val SIGN: Identifier = icon("sign")
    val LINKED: Identifier = icon("linked")
    val GLOBAL: Identifier = icon("global")
    val OUTLINE: Identifier = icon("outline")
    val FILLED: Identifier = icon("filled")
    val NEXT: Identifier = icon("next")
    val ADD: Identifier = icon("add")
    val NEW: Identifier = icon("new")
    val DELETE: Identifier = icon("delete")
    val SWAP: Identifier = icon("swap")

    /** Square, circle, diamond, horizontal, vertical, slash, backslash. */
    val BRUSH_SHAPES: List<Identifier> =
        listOf("square", "circle", "diamond", "horizontal", "vertical", "slash", "backslash")
            .map { icon("brush_$it") }

    /** The side length of an editor icon, in pixels. */
    const val SIZE = 16
}
