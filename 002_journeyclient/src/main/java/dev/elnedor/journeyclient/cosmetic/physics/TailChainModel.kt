/*
 * Pairs a root class_630 with the chains simulated from it.
 */
package dev.elnedor.journeyclient.cosmetic.physics

import net.minecraft.class_630

class TailChainModel(val root: class_630, val chains: List<TailChain>)
