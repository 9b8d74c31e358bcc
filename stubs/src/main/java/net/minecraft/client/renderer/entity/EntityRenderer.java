/*
 * Stand-in for Minecraft's EntityRenderer: turns an entity into a render state each frame
 * (extractRenderState) and submits what to draw for that state (submit). The base fills the
 * position (interpolated), age, size, invisibility, light and name tag.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;
    private S reusedState;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract S createRenderState();

    /** Creates (once) and fills the state for this frame. */
    public final S createRenderState(T entity, float partialTick) {
        S state = reusedState;
        if (state == null) state = reusedState = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 pos = entity.getPosition(partialTick);
        state.entityType = entity.getType();
        state.x = pos.x;
        state.y = pos.y;
        state.z = pos.z;
        state.partialTick = partialTick;
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isCrouching();
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        state.nameTag = entity.hasCustomName() && entity.isCustomNameVisible() ? entity.getCustomName() : null;
        state.nameTagAttachment = state.nameTag == null ? null : new Vec3(0, state.boundingBoxHeight + 0.5, 0);
    }

    /** Packed light at the entity's block: block light << 4 | sky light << 20. */
    protected int getPackedLightCoords(T entity, float partialTick) {
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ());
        int block = entity.level().getBrightness(LightLayer.BLOCK, pos);
        int sky = entity.level().getBrightness(LightLayer.SKY, pos);
        return block << 4 | sky << 20;
    }

    /** Submits the name tag, if any (the stand-in records nothing else here). */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        return true;
    }

    public Vec3 getRenderOffset(S state) {
        return Vec3.ZERO;
    }

    public Font getFont() {
        return font;
    }

    public EntityRenderDispatcher getDispatcher() {
        return entityRenderDispatcher;
    }
}
