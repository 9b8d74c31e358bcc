/*
 * Describes a rectangle on a numbered wall plane, with derived exclusive right and bottom edges
 * and an area.
 */
package dev.elnedor.journeyclient.feature.painting.canvas

/**
 * A rectangle on one wall plane; [right] and [bottom] are exclusive.
 */
data class WallRect(val plane: Int, val left: Int, val top: Int, val width: Int, val height: Int) {
    val right: Int get() = left + width
    val bottom: Int get() = top + height

    val area: Int get() = width * height
}
