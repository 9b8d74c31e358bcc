package dev.elnedor.journeyclient.feature.cosmetics.physics

import org.joml.Vector3f

/**
 * One simulated chain of a tail model: its joints plus a tip node, each with
 * an offset and a radius.
 */
class TailChain(
    /** Chain-root part name. */
    val name: String,
    /** Nodes **excluding** the tip. */
    val joints: List<TailJoint>,
    /** Offset of the chain's tip node. */
    val tipOffset: Vector3f,
    /** Radius of the tip node. */
    val tipRadius: Float,
) {
    /** Total nodes in the chain (joints plus the tip). */
    val nodeCount: Int get() = joints.size + 1

    /** Node offset: an authored joint, or the tip at [tipOffset]. */
    fun offsetOf(i: Int): Vector3f = if (i < joints.size) joints[i].offset else tipOffset

    /** Node radius: an authored joint's, or [tipRadius] for the tip. */
    fun radiusOf(i: Int): Float = if (i < joints.size) joints[i].radius else tipRadius
}
