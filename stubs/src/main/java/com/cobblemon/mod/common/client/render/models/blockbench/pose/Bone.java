/* Stand-in for Cobblemon's Bone: a posable node of a model tree (vanilla ModelPart implements it). */
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

public interface Bone {
    Map<String, ? extends Bone> getChildren();

    /** Applies this bone's translation, rotation and scale to the pose stack. */
    void transform(PoseStack poseStack);
}
