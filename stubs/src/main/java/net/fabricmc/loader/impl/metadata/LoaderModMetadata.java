/* Stand-in for Fabric Loader's parsed fabric.mod.json (id, version, entrypoints, mixins, dependencies). */
package net.fabricmc.loader.impl.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class LoaderModMetadata implements ModMetadata {
    private final String id;
    private final StringVersion version;
    private final String name;
    private final String description;
    private final Map<String, List<EntrypointMetadata>> entrypoints;
    private final List<String> mixinConfigs;
    private final Map<String, String> depends;
    private final Map<String, String> suggests;
    private final String origin;

    public LoaderModMetadata(String id, String version, String name, String description,
            Map<String, List<EntrypointMetadata>> entrypoints, List<String> mixinConfigs,
            Map<String, String> depends, Map<String, String> suggests, String origin) {
        this.id = id;
        // Every version is wrapped as a StringVersion here, whereas Fabric Loader parses a version
        // as a semantic version where it can and uses its plain string version only for the rest.
        this.version = new StringVersion(version);
        this.name = name == null ? id : name;
        this.description = description == null ? "" : description;
        this.entrypoints = Map.copyOf(entrypoints);
        this.mixinConfigs = List.copyOf(mixinConfigs);
        this.depends = Map.copyOf(depends);
        this.suggests = Map.copyOf(suggests);
        this.origin = origin;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Map<String, String> getDepends() {
        return depends;
    }

    @Override
    public Map<String, String> getSuggests() {
        return suggests;
    }

    @Override
    public Collection<String> getMixinConfigs() {
        return mixinConfigs;
    }

    /** Entrypoint declarations under {@code key}, in file order. */
    public List<EntrypointMetadata> getEntrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }

    /** Where the metadata was read from (a URL, or "builtin"). */
    public String getOrigin() {
        return origin;
    }
}
