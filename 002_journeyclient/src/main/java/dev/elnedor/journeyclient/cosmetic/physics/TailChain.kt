/*
 * Holds one chain's joints and its tip, and lets callers treat both as indexed nodes.
 */
package dev.elnedor.journeyclient.cosmetic.physics

import org.joml.Vector3f

/**
 * One simulated chain: its [joints] followed by a tip at [tipOffset] with
 * radius [tipRadius].
 */
class TailChain(val name: String, val joints: List<TailJoint>, val tipOffset: Vector3f, val tipRadius: Float) {
    /** Chain nodes: every joint plus the tip. */
    val nodeCount: Int get() = joints.size + 1

    /**
     * With 3 joints, indices 0 to 2 are joints and index 3 is the tip.
     */
    fun offsetOf(i: Int): Vector3f =
        if (i < joints.size) joints[i].offset else tipOffset

    fun radiusOf(i: Int): Float = if (i < joints.size) joints[i].radius else tipRadius
}
