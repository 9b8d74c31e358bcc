/*
 * Describes a cosmetic part drawn from a bedrock model and texture, with an optional animation
 * name, an optional tail physics profile, a scale and emissive and translucent render flags, and
 * moves it through a FriendlyByteBuf. The write method and the companion read must keep the same
 * field order. The player model type is not in the stream and is supplied by the caller of read.
 */
package dev.elnedor.journeyclient.feature.cosmetics.model.part

import dev.elnedor.journeyclient.feature.cosmetics.physics.TailProfile
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.Identifier

class BedrockModelPart(
    val model: Identifier,
    val texture: Identifier,
    val animation: String? = null,
    val physics: TailProfile? = null,
    val scale: Float = 1f,
    val emissive: Boolean = false,
    val translucent: Boolean = false,
    override val playerModelType: PlayerModelType = PlayerModelType.BOTH,
    override val type: PartType = PartType.BEDROCK_MODEL
) : ModelPart {
    override fun write(buffer: FriendlyByteBuf) {
        buffer.writeIdentifier(model)
        buffer.writeIdentifier(texture)
        buffer.writeBoolean(animation != null)
        animation?.let { buffer.writeUtf(it) }
        buffer.writeBoolean(physics != null)
        // The profile is sent as its enum ordinal, so reordering TailProfile entries changes what
        // a written buffer decodes to.
        physics?.let { buffer.writeInt(it.ordinal) }
        buffer.writeFloat(scale)
        buffer.writeBoolean(emissive)
        buffer.writeBoolean(translucent)
    }

    companion object {
        fun read(buffer: FriendlyByteBuf, playerModelType: PlayerModelType): BedrockModelPart {
            val model = buffer.readIdentifier()
            val texture = buffer.readIdentifier()
            val animation = if (buffer.readBoolean()) buffer.readUtf() else null
            // An ordinal outside TailProfile.entries throws IndexOutOfBoundsException.
            val physics = if (buffer.readBoolean()) TailProfile.entries[buffer.readInt()] else null
            val scale = buffer.readFloat()
            val emissive = buffer.readBoolean()
            val translucent = buffer.readBoolean()
            return BedrockModelPart(model, texture, animation, physics, scale, emissive, translucent, playerModelType)
        }
    }
}
