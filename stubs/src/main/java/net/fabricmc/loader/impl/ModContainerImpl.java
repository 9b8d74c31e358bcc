/* Stand-in for Fabric Loader's mod container: one mod's metadata. */
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.metadata.LoaderModMetadata;

/**
 * Holds only metadata; Fabric's container also has root paths.
 */
public final class ModContainerImpl implements ModContainer {
    private final LoaderModMetadata metadata;

    public ModContainerImpl(LoaderModMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public LoaderModMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return metadata.getId() + " " + metadata.getVersion().getFriendlyString();
    }
}
