/*
 * Holds the pose state of one cosmetic, with the wearer standing in as its entity. Every
 * partial-tick update also advances the scheduling tracker that plays its animations.
 */
package dev.elnedor.journeyclient.bedrock

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_1297

/**
 * Posable state of a cosmetic, with the scheduling tracker that plays its animations and the
 * entity wearing it.
 */
class BedrockCosmeticState : PosableState() {
    override val schedulingTracker = SchedulingTracker()
    /**
     * Until this is assigned, entity also reports null.
     */
    var wearer: class_1297? = null

    // The cosmetic has no entity of its own, so it reports the wearer.
    override val entity: class_1297?
        get() = wearer

    override fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks
        schedulingTracker.update(0F)
    }
}
