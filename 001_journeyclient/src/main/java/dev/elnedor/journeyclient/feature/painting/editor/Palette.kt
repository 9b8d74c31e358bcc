package dev.elnedor.journeyclient.feature.painting.editor

/**
 * A named palette of colours.
 */
class Palette(
    var name: String,
    val colors: MutableList<Int>,
)
