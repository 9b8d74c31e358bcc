package dev.elnedor.journeyclient.feature.cosmetics.physics

import net.minecraft.client.model.geom.ModelPart

/**
 * Procedural-tail geometry: a root model part and the chains simulated by
 * [TailPhysicsSim].
 */
class TailChainModel(
    /** Root model part of the chains. */
    val root: ModelPart,
    /** One entry per chain. */
    val chains: List<TailChain>,
)
