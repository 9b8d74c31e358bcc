/*
 * Minimal PosableState for a worn cosmetic. The wearer field supplies the entity, and
 * updatePartialTicks stores the partial ticks and updates its own scheduling tracker with zero.
 */
package dev.elnedor.journeyclient.feature.cosmetics.bedrock

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.world.entity.Entity

class BedrockCosmeticState : PosableState() {
    override val schedulingTracker = SchedulingTracker()
    var wearer: Entity? = null

    override fun getEntity() = wearer

    override fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks
        schedulingTracker.update(0F)
    }
}
