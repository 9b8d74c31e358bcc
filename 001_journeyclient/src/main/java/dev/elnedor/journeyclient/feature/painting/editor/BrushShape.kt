package dev.elnedor.journeyclient.feature.painting.editor

/**
 * The footprint shapes a brush can take: filled square, circle and diamond,
 * horizontal and vertical bars, and the two diagonals.
 */
internal enum class BrushShape { SQUARE, CIRCLE, DIAMOND, HORIZONTAL, VERTICAL, SLASH, BACKSLASH }
