/*
 * Stand-in for Fabric API's ResourceLoader: mod reload listeners per pack type, kept in
 * registration order so the game's resource reload (Minecraft.reloadResources for client
 * resources) can run them.
 */
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();

    private final PackType type;
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader(PackType type) {
        this.type = type;
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, ResourceLoader::new);
    }

    public PackType getPackType() {
        return type;
    }

    /** Adds a listener under a unique id. */
    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered for " + type);
        }
    }

    /** The registered listeners by id, in registration order. */
    public synchronized Map<Identifier, PreparableReloadListener> getReloadListeners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(listeners));
    }
}
