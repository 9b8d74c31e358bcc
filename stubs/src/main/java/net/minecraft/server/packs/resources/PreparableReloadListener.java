/* Stand-in for Minecraft's PreparableReloadListener: something that reloads from a ResourceManager (run in order, synchronously). */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
