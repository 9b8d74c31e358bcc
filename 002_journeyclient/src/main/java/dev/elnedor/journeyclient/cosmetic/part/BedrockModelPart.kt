/*
 * Describes a cosmetic drawn as a bedrock model, with its texture, optional animation key,
 * optional physics profile, scale and render flags, and moves it through a network buffer. read
 * and write must agree field by field, in this order: model, texture, flagged animation, flagged
 * physics ordinal, scale, emissive and translucent. playerModelType is passed in to read and is
 * never written here.
 */
package dev.elnedor.journeyclient.cosmetic.part

import dev.elnedor.journeyclient.bedrock.BedrockCosmeticState
import dev.elnedor.journeyclient.cosmetic.physics.TailProfile
import net.minecraft.class_2540
import net.minecraft.class_2960

class BedrockModelPart(
    val model: class_2960,
    val texture: class_2960,
    val animation: String? = null,
    val physics: TailProfile? = null,
    // uniform model scale
    val scale: Float = 1f,
    // renders the model as emissive
    val emissive: Boolean = false,
    // renders the model as translucent
    val translucent: Boolean = false,
    override val playerModelType: PlayerModelType = PlayerModelType.BOTH,
    override val type: PartType = PartType.BEDROCK_MODEL,
) : ModelPart {

    /** Animation state of this part; not serialized. */
    @Transient
    val animationState = BedrockCosmeticState()

    companion object {
        fun read(buffer: class_2540, playerModelType: PlayerModelType): BedrockModelPart =
            BedrockModelPart(
                model = buffer.method_10810(),
                texture = buffer.method_10810(),
                animation = if (buffer.readBoolean()) buffer.method_19772() else null,
                physics = if (buffer.readBoolean()) TailProfile.entries.getOrNull(buffer.readInt()) else null,
                scale = buffer.readFloat(),
                emissive = buffer.readBoolean(),
                translucent = buffer.readBoolean(),
                playerModelType = playerModelType,
            )
    }

    override fun write(buffer: class_2540) {
        buffer.method_10812(model)
        buffer.method_10812(texture)
        buffer.method_52964(animation != null)
        if (animation != null) buffer.method_10814(animation)
        buffer.method_52964(physics != null)
        // Sending the ordinal ties the encoding to the declaration order of TailProfile, so both
        // ends need the same order.
        if (physics != null) buffer.method_53002(physics.ordinal)
        buffer.method_52941(scale)
        buffer.method_52964(emissive)
        buffer.method_52964(translucent)
    }
}
