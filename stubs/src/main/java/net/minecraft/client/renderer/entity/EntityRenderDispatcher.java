/*
 * Stand-in for Minecraft's EntityRenderDispatcher: builds the entity and player renderers on a
 * resource reload, finds an entity's renderer, and for a frame extracts each entity's state and
 * submits it, posed relative to the camera.
 */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private final Minecraft minecraft;
    private Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = Map.of();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, minecraft.getItemModelResolver(), resourceManager, minecraft.font);
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.playerRenderers = EntityRenderers.createAvatarRenderers(context);
    }

    public Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> getPlayerRenderers() {
        return playerRenderers;
    }

    public Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?, ?>> getRenderers() {
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            AvatarRenderer<AbstractClientPlayer> renderer = playerRenderers.get(player.getModelType());
            if (renderer != null) return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) renderer;
        }
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    /** Extracts the entity's state for the frame, or null when it has no renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderer renderer = getRenderer(entity);
        return renderer == null ? null : renderer.createRenderState(entity, partialTick);
    }

    /** Extracts and submits every entity, each translated to its position relative to the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int submitEntities(Iterable<? extends Entity> entities, CameraRenderState camera, SubmitNodeCollector collector, float partialTick) {
        int submitted = 0;
        PoseStack poseStack = new PoseStack();
        // Unlike Minecraft's path, this applies no frustum or shouldRender culling, no render
        // offset, no shadow and no hitbox. Every entity that has a renderer is submitted, posed
        // only by its position minus the camera's.
        for (Entity entity : entities) {
            EntityRenderer renderer = getRenderer(entity);
            if (renderer == null) continue;
            EntityRenderState state = renderer.createRenderState(entity, partialTick);
            poseStack.pushPose();
            poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
            renderer.submit(state, poseStack, collector, camera);
            poseStack.popPose();
            submitted++;
        }
        return submitted;
    }
}
