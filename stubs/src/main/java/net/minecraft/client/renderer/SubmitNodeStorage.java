/* Stand-in for Minecraft's SubmitNodeStorage: the SubmitNodeCollector the game hands out; it records each submission
   with a snapshot of the pose and runs custom-geometry renderers into a recording vertex consumer, so a caller can
   read back every submitted quad. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();
    public final List<ItemSubmit> items = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        RecordingVertexConsumer vertices = new RecordingVertexConsumer();
        renderer.render(pose, vertices);
        customGeometry.add(new CustomGeometrySubmit(pose, renderType, vertices));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStackRenderState item, int lightCoords, int overlayCoords, int outlineColor) {
        items.add(new ItemSubmit(poseStack.last().copy(), item, lightCoords, overlayCoords, outlineColor));
    }

    /** Every vertex of custom geometry submitted with the given render type. */
    public List<RecordingVertexConsumer.Vertex> verticesOf(RenderType renderType) {
        List<RecordingVertexConsumer.Vertex> result = new ArrayList<>();
        for (CustomGeometrySubmit submit : customGeometry) {
            if (submit.renderType().equals(renderType)) result.addAll(submit.vertices().vertices);
        }
        return result;
    }

    public boolean isEmpty() {
        return customGeometry.isEmpty() && items.isEmpty();
    }

    public void clear() {
        customGeometry.clear();
        items.clear();
    }

    public record CustomGeometrySubmit(PoseStack.Pose pose, RenderType renderType, RecordingVertexConsumer vertices) {
    }

    public record ItemSubmit(PoseStack.Pose pose, ItemStackRenderState item, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
