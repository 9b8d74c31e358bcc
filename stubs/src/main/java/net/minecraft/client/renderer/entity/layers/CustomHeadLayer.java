/* Stand-in for Minecraft's CustomHeadLayer: draws a worn head item; its translateToHead places the pose on the head. */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CustomHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    private final Transforms transforms;

    public CustomHeadLayer(RenderLayerParent<S, M> renderer, Transforms transforms) {
        super(renderer);
        this.transforms = transforms;
    }

    /** Moves the pose from the head pivot to where a head item sits, scaled like vanilla's hat items. */
    public static void translateToHead(PoseStack poseStack, Transforms transforms) {
        poseStack.translate(0.0f, -0.25f + transforms.yOffset(), 0.0f);
        poseStack.mulPose(new org.joml.Quaternionf().rotationY((float) Math.PI));
        poseStack.scale(transforms.hatScale(), -transforms.hatScale(), -transforms.hatScale());
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
    }

    public Transforms transforms() {
        return transforms;
    }

    /** Offsets and scales for head items. */
    public record Transforms(float yOffset, float skullYOffset, float hatScale) {
        public static final Transforms DEFAULT = new Transforms(0.0f, 0.0f, 0.625f);
    }
}
