/*
 * Holds one or more cloak texture frames plus optional emissive frames, picks the frame for a tick
 * count, and serializes itself to a FriendlyByteBuf. With more than one base texture the part
 * counts as animated, and both frame lookups then advance one frame every ticksPerFrame ticks,
 * wrapping with modulo.
 */
package dev.elnedor.journeyclient.feature.cosmetics.model.part

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.Identifier

class CloakTexturePart(
    val textures: List<Identifier>,
    val emissiveTextures: List<Identifier> = emptyList(),
    val ticksPerFrame: Int = 10,
    override val playerModelType: PlayerModelType = PlayerModelType.BOTH,
    override val type: PartType = PartType.CLOAK_TEXTURE
) : ModelPart {
    val baseTexture: Identifier? get() = textures.firstOrNull()

    val isAnimated: Boolean get() = textures.size > 1

    fun getFrame(ticks: Int): Identifier? {
        if (textures.isEmpty()) return null
        if (!isAnimated) return textures.first()

        // For example, ticksPerFrame 10, three textures and ticks 45 give 45 / 10 = 4, then 4 % 3
        // = 1, the second texture.
        val frameIndex = (ticks / ticksPerFrame) % textures.size
        return textures[frameIndex]
    }

    val emissiveTexture: Identifier? get() = emissiveTextures.firstOrNull()

    val isEmissive: Boolean get() = emissiveTextures.isNotEmpty()

    fun getEmissiveFrame(ticks: Int): Identifier? {
        if (emissiveTextures.isEmpty()) return null
        // Whether to animate is decided by the base textures, so emissive frames cycle only when
        // there are several base textures, using their own list size for the wrap.
        if (!isAnimated) return emissiveTextures.first()

        val frameIndex = (ticks / ticksPerFrame) % emissiveTextures.size
        return emissiveTextures[frameIndex]
    }

    override fun write(buffer: FriendlyByteBuf) {
        // Each list is prefixed by its size, which read uses as the repeat count.
        buffer.writeInt(textures.size)
        textures.forEach { buffer.writeIdentifier(it) }
        buffer.writeInt(emissiveTextures.size)
        emissiveTextures.forEach { buffer.writeIdentifier(it) }
        buffer.writeInt(ticksPerFrame)
    }

    companion object {
        fun read(buffer: FriendlyByteBuf, playerModelType: PlayerModelType): CloakTexturePart {
            val textures = mutableListOf<Identifier>()
            val textureCount = buffer.readInt()
            repeat(textureCount) { textures.add(buffer.readIdentifier()) }

            val emissiveTextures = mutableListOf<Identifier>()
            val emissiveCount = buffer.readInt()
            repeat(emissiveCount) { emissiveTextures.add(buffer.readIdentifier()) }

            val ticksPerFrame = buffer.readInt()
            return CloakTexturePart(textures, emissiveTextures, ticksPerFrame, playerModelType)
        }
    }
}
