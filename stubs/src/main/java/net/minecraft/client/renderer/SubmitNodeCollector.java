/* Stand-in for Minecraft's SubmitNodeCollector: where renderers submit what to draw this frame. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords, int outlineColor);

    /** Writes vertices for one custom-geometry submission, given the pose it was submitted with. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
