/* Stand-in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says about it. */
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();

    String getName();

    String getDescription();

    /** Mod ids (with version ranges) under {@code depends}. */
    java.util.Map<String, String> getDepends();

    /** Mod ids (with version ranges) under {@code suggests}. */
    java.util.Map<String, String> getSuggests();

    /** Mixin configuration resources this mod lists for the client side. */
    Collection<String> getMixinConfigs();
}
