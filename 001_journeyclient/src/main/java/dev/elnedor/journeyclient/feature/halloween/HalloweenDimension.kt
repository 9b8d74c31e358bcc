/*
 * Decides whether a level counts as the Halloween dimension, matching its dimension type or its
 * dimension id against one identifier, and a null level never counts. It also decides whether the
 * mod, rather than an Iris shader pack, draws that dimension's sky.
 */
package dev.elnedor.journeyclient.feature.halloween

import dev.elnedor.journeyclient.core.compat.IrisCompat

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import net.minecraft.resources.Identifier
import net.minecraft.world.level.Level

object HalloweenDimension {
    @JvmField
    val ID: Identifier = Identifier.parse("journey:halloween")

    /** True when the given level is the Halloween dimension. */
    @JvmStatic
    fun isActive(level: Level?): Boolean =
        level != null && (level.dimensionTypeRegistration().`is`(ID) || level.dimension().identifier() == ID)

    /**
     * True when the mod owns sky rendering: Halloween dimension without a shader pack active.
     */
    @JvmStatic
    fun ownsSky(level: Level?): Boolean = isActive(level) && !IrisCompat.isShaderPackInUse()
}
