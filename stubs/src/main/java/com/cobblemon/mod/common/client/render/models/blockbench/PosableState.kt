/*
 * Stand-in for Cobblemon's PosableState: the per-entity animation state. It keeps the age in ticks
 * and the partial tick, derives the animation time in seconds, and holds the MoLang variables the
 * animations are evaluated with.
 */
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.api.scheduling.Schedulable
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MoLangRuntime
import net.minecraft.world.entity.Entity

abstract class PosableState : Schedulable {
    /** Age in ticks, set by [updateAge]. */
    var age = 0
        protected set

    protected var currentPartialTicks = 0F

    /** Variables for MoLang expressions run against this state. */
    val runtime = MoLangRuntime()

    /** (age + partial ticks) / 20. */
    val animationSeconds: Float
        get() = (age + currentPartialTicks) / 20F

    abstract fun getEntity(): Entity?

    abstract fun updatePartialTicks(partialTicks: Float)

    open fun updateAge(age: Int) {
        this.age = age
    }
}
