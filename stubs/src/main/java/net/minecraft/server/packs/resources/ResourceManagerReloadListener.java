/* Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that simply reacts to the new resource manager. */
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reload(ResourceManager resourceManager) {
        onResourceManagerReload(resourceManager);
    }
}
