/*
 * Turns a ModelPart hierarchy into a deferred custom-geometry submission. snapshotPosedModel walks
 * the model once and copies the pose of each visible cube into a list. The returned renderer later
 * compiles those cubes with a fixed light value, no overlay and an opaque white tint.
 * submitPosedModel passes that renderer with a fresh identity pose stack, because the captured
 * poses already carry the transforms.
 */
package dev.elnedor.journeyclient.core.render

import com.mojang.blaze3d.vertex.PoseStack

import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.client.renderer.texture.OverlayTexture

/**
 * Submits a posed model as custom geometry, using part poses captured from [pose].
 */
fun ModelPart.submitPosedModel(
    pose: PoseStack,
    collector: SubmitNodeCollector,
    type: RenderType,
    light: Int,
) {
    collector.submitCustomGeometry(PoseStack(), type, snapshotPosedModel(this, pose, light))
}

/**
 * Captures immutable part poses before [ModelPart.visit] returns. The retained submit
 * node must not capture the visitor's mutable pose stack by reference.
 */
fun snapshotPosedModel(
    model: ModelPart,
    pose: PoseStack,
    light: Int,
): SubmitNodeCollector.CustomGeometryRenderer {
    val cubes = mutableListOf<Pair<PoseStack.Pose, ModelPart.Cube>>()
    model.visit(pose) { matrices, modelPath, _, cube ->
        var part = model
        var visible = model.visible
        // Visibility is rebuilt from the cube's slash-separated path, so every ancestor part must
        // be visible. Empty segments are dropped, which means a leading or doubled slash resolves
        // the same parts.
        modelPath.split('/').filter(String::isNotEmpty).forEach {
            part = part.getChild(it)
            visible = visible && part.visible
        }
        // skipDraw is checked only on the cube's own part, not on its ancestors.
        if (visible && !part.skipDraw) cubes += matrices.copy() to cube
    }
    return SubmitNodeCollector.CustomGeometryRenderer { _, vertices ->
        cubes.forEach { (matrices, cube) ->
            cube.compile(
                matrices,
                vertices,
                light,
                OverlayTexture.NO_OVERLAY,
                0xFFFFFFFF.toInt(),
            )
        }
    }
}
