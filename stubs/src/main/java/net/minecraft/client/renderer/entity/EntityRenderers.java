/* Stand-in for Minecraft's EntityRenderers: the renderer provider per entity type, and the player renderers per model type. */
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EntityRenderers {
    private static final Logger LOGGER = LoggerFactory.getLogger("EntityRenderers");
    /**
     * Starts empty, unlike Minecraft's, which registers a provider for every vanilla entity type
     * when the class loads.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized EntityRendererProvider<?> provider(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    /** One renderer per registered entity type; a provider that throws is logged and skipped. */
    public static synchronized Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (RuntimeException e) {
                LOGGER.error("Failed to create renderer for {}", type, e);
            }
        });
        return renderers;
    }

    /** The wide and slim player renderers. */
    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> createAvatarRenderers(EntityRendererProvider.Context context) {
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> renderers = new EnumMap<>(PlayerModelType.class);
        renderers.put(PlayerModelType.WIDE, new AvatarRenderer<>(context, false));
        renderers.put(PlayerModelType.SLIM, new AvatarRenderer<>(context, true));
        return renderers;
    }
}
