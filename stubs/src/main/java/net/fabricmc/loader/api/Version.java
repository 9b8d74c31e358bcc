/* Stand-in for Fabric Loader's Version: a mod version as written in its fabric.mod.json. */
package net.fabricmc.loader.api;

public interface Version extends Comparable<Version> {
    /** The version exactly as the mod declares it, e.g. {@code 0.9.2+mc26.3}. */
    String getFriendlyString();
}
