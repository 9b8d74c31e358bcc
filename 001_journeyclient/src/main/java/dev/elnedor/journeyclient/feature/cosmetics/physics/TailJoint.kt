/*
 * Holds one tail joint's model parts, offset, rest rotation and radius, and its hinge axis can
 * only be set within the module.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import net.minecraft.client.model.geom.ModelPart
import org.joml.Quaternionf
import org.joml.Vector3f

class TailJoint(
    val parts: List<ModelPart>,
    val offset: Vector3f,
    val restRotation: Quaternionf,
    val radius: Float,
) {
    // Hinge axis of this joint; null until it is set.
    var hingeAxis: Vector3f? = null
        internal set
}
