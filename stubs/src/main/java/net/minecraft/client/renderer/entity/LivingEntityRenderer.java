/*
 * Stand-in for Minecraft's LivingEntityRenderer: a renderer with a model and layers. Each frame it
 * fills the living state, poses the model from it, submits the model's visible cubes with the
 * entity texture, then lets every layer submit on top.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    /** Adds a layer; layers submit in the order they were added. */
    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return layers;
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.getYRot();
        // Minecraft interpolates these by partialTick, stores head yaw relative to the body, and
        // reads the entity's scale and in-water flag; this stub uses the raw rotations and fixes
        // the rest.
        state.yRot = 0.0f;
        state.xRot = entity.getXRot();
        state.scale = 1.0f;
        state.isInWater = false;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.mulPose(new org.joml.Quaternionf().rotationY((float) Math.toRadians(180.0f - state.bodyRot)));
        poseStack.scale(-1.0f, -1.0f, 1.0f);
        poseStack.translate(0.0f, -1.501f, 0.0f);
        model.setupAnim(state);
        if (!state.isInvisible) {
            submitModel(model.root(), poseStack, collector, RenderTypes.entityCutoutNoCull(getTextureLocation(state)), state.lightCoords);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Submits the visible cubes of a part tree, posed now, as custom geometry. */
    public static void submitModel(ModelPart root, PoseStack poseStack, SubmitNodeCollector collector, RenderType type, int light) {
        List<PoseStack.Pose> poses = new ArrayList<>();
        List<ModelPart.Cube> cubes = new ArrayList<>();
        collect(root, poseStack, poses, cubes);
        collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> {
            // Always NO_OVERLAY, so the red hurt and death tint never shows, unlike Minecraft,
            // which derives the overlay from the render state.
            for (int i = 0; i < cubes.size(); i++) cubes.get(i).compile(poses.get(i), buffer, light, OverlayTexture.NO_OVERLAY, -1);
        });
    }

    private static void collect(ModelPart part, PoseStack poseStack, List<PoseStack.Pose> poses, List<ModelPart.Cube> cubes) {
        if (!part.visible) return;
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        if (!part.skipDraw) {
            for (ModelPart.Cube cube : part.cubes) {
                poses.add(poseStack.last().copy());
                cubes.add(cube);
            }
        }
        for (ModelPart child : part.children.values()) collect(child, poseStack, poses, cubes);
        poseStack.popPose();
    }
}
