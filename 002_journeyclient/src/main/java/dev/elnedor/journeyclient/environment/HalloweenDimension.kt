/*
 * Identifies the Halloween dimension by its fixed id and decides whether the custom sky applies:
 * it applies only while an Iris shader pack is not active.
 */
package dev.elnedor.journeyclient.environment

import dev.elnedor.journeyclient.compat.IrisCompat
import net.minecraft.class_1937
import net.minecraft.class_2960

/**
 * Registry identity and Iris boundary for the Halloween world.
 */
object HalloweenDimension {
    @JvmField
    val ID: class_2960 = class_2960.method_60654("journey:halloween")

    /**
     * Returns true if either of two identity checks on the level matches ID, and false for a null
     * level.
     */
    @JvmStatic
    fun isActive(level: class_1937?): Boolean =
        level != null && (
            level.method_40134().method_40226(ID) ||
                level.method_27983().method_29177() == ID
        )

    /**
     * True while the level is the Halloween dimension and no Iris shader pack is in use.
     */
    @JvmStatic
    fun ownsSky(level: class_1937?): Boolean = isActive(level) && !IrisCompat.isShaderPackInUse()
}
