/*
 * Holds the values one placed canvas is drawn from: facing, footprint in blocks, face texture and
 * whether it tiles, marking, glow, and packed light for each footprint block. The defaults
 * describe a blank, one-block canvas facing NORTH whose light array stays empty until it is
 * assigned.
 */
package dev.elnedor.journeyclient.feature.painting.render

import net.minecraft.client.renderer.entity.state.EntityRenderState
import net.minecraft.core.Direction
import net.minecraft.resources.Identifier

/**
 * What one placed canvas needs at draw time.
 */
class CanvasRenderState : EntityRenderState() {

    /** Which way the canvas's face points. */
    var direction: Direction = Direction.NORTH

    /** Footprint in blocks. */
    var widthBlocks: Int = 1
    /**
     * heightBlocks shares widthBlocks' default of 1.
     */
    var heightBlocks: Int = 1

    /** Face texture — the artwork's thumbnail or the blank texture. */
    var texture: Identifier = CanvasTextures.blank()

    /** `true` ⇒ tile the face texture per block; `false` ⇒ map it once across the slab. */
    var tiled: Boolean = true

    /** Whether the canvas is marked. */
    var marked: Boolean = false

    /** Artwork is meant to be seen at its brightest — the face ignores world light. */
    var glow: Boolean = false

    /** Packed light per footprint block. */
    var lightCoordsPerBlock: IntArray = IntArray(0)
}
