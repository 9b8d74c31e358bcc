/*
 * Stand-in for Jade's client side: on client start it finds plugins through the "jade" entrypoint,
 * lets each register its providers, and builds the overlay lines for a looked-at entity.
 */
package snownee.jade.impl;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IWailaPlugin;

import java.util.ArrayList;
import java.util.List;

public final class JadeClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Jade");
    private static final List<IWailaPlugin> PLUGINS = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        loadPlugins();
    }

    /** Finds and registers every plugin listed under the "jade" entrypoint (again, after a clear). */
    public static synchronized void loadPlugins() {
        PLUGINS.clear();
        WailaClientRegistration.INSTANCE.clear();
        for (IWailaPlugin plugin : FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class)) {
            try {
                plugin.registerClient(WailaClientRegistration.INSTANCE);
                PLUGINS.add(plugin);
            } catch (Throwable e) {
                LOGGER.error("Failed to load Jade plugin {}", plugin.getClass().getName(), e);
            }
        }
        LOGGER.info("Jade loaded {} plugin(s)", PLUGINS.size());
    }

    public static synchronized List<IWailaPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    /** The overlay lines for what a ray hit: an entity's lines, nothing for a block or a miss. */
    public static List<Component> tooltipFor(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            return tooltipFor(entityHit.getEntity());
        }
        return new ArrayList<>();
    }

    /** The overlay lines for an entity: each enabled provider registered for its class adds its lines. */
    public static List<Component> tooltipFor(Entity entity) {
        Tooltip tooltip = new Tooltip();
        EntityAccessor accessor = new EntityAccessorImpl(entity);
        for (IComponentProvider<EntityAccessor> provider : WailaClientRegistration.INSTANCE.entityProvidersFor(entity)) {
            if (!PluginConfig.INSTANCE.get(provider.getUid())) {
                continue;
            }
            try {
                provider.appendTooltip(tooltip, accessor, PluginConfig.INSTANCE);
            } catch (Throwable e) {
                LOGGER.error("Jade provider {} failed", provider.getUid(), e);
            }
        }
        return new ArrayList<>(tooltip.getLines());
    }
}
