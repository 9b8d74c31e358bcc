package dev.elnedor.journeyclient.cosmetic.part

import net.minecraft.class_2540

/**
 * The type on every part decides which reader loads its body.
 */
interface ModelPart {
    val type: PartType
    val playerModelType: PlayerModelType // Which player model type this part is for
    fun write(buffer: class_2540)
}
