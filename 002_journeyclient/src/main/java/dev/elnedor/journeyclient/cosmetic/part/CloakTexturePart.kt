/*
 * Describes a cloak drawn from a list of textures plus an optional emissive list, and moves it
 * through a network buffer. Each list is sent as a count followed by its entries, then
 * ticksPerFrame, and read consumes them in that same order. playerModelType is supplied to read
 * and is never written here.
 */
package dev.elnedor.journeyclient.cosmetic.part

import net.minecraft.class_2540
import net.minecraft.class_2960

/**
 * A cloak made of one or more textures, with an optional emissive overlay.
 *
 * For animated cloaks, provide multiple textures and set ticksPerFrame to
 * control animation speed (lower = faster).
 */
class CloakTexturePart(
    val textures: List<class_2960>,
    val emissiveTextures: List<class_2960> = emptyList(),
    val ticksPerFrame: Int = 10,
    override val playerModelType: PlayerModelType = PlayerModelType.BOTH,
    override val type: PartType = PartType.CLOAK_TEXTURE,
) : ModelPart {

    val baseTexture: class_2960?
        get() = textures.firstOrNull()

    val isAnimated: Boolean
        get() = textures.size > 1

    fun getFrame(ticks: Int): class_2960? {
        if (textures.isEmpty()) return null
        if (!isAnimated) return textures.first()
        // A ticksPerFrame of zero or less counts as 1, which avoids dividing by zero. With 3
        // textures and 10 ticks per frame, tick 25 gives 25 / 10 = 2, and 2 % 3 = 2, so the third
        // texture.
        return textures[(ticks / ticksPerFrame.coerceAtLeast(1)) % textures.size]
    }

    /** The emissive base frame, or null if this cloak has no emissive overlay. */
    val emissiveTexture: class_2960?
        get() = emissiveTextures.firstOrNull()

    val isEmissive: Boolean
        get() = emissiveTextures.isNotEmpty()

    /** Mirrors [getFrame] for the emissive overlay. */
    fun getEmissiveFrame(ticks: Int): class_2960? {
        if (emissiveTextures.isEmpty()) return null
        // isAnimated counts the base textures, not the emissive ones. With a single base texture
        // the overlay stays on its first frame; with 4 base and 2 emissive frames, tick 30 gives 3
        // % 2 = 1, so the second overlay.
        if (!isAnimated) return emissiveTextures.first()
        return emissiveTextures[(ticks / ticksPerFrame.coerceAtLeast(1)) % emissiveTextures.size]
    }

    override fun write(buffer: class_2540) {
        buffer.method_53002(textures.size)
        for (texture in textures) buffer.method_10812(texture)
        buffer.method_53002(emissiveTextures.size)
        for (texture in emissiveTextures) buffer.method_10812(texture)
        // The value is written as stored; the clamp to at least 1 happens only when a frame is
        // chosen.
        buffer.method_53002(ticksPerFrame)
    }

    companion object {
        fun read(buffer: class_2540, playerModelType: PlayerModelType): CloakTexturePart {
            val textures = buildList {
                repeat(buffer.readInt()) { add(buffer.method_10810()) }
            }
            val emissiveTextures = buildList {
                repeat(buffer.readInt()) { add(buffer.method_10810()) }
            }
            val ticksPerFrame = buffer.readInt()
            return CloakTexturePart(textures, emissiveTextures, ticksPerFrame, playerModelType)
        }
    }
}
