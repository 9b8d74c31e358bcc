/* Stand-in for Minecraft's ResourceManager: finds and lists pack files by Identifier (here: over the class path). */
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public interface ResourceManager {
    /** A manager over {@code <type dir>/<namespace>/<path>} files of the class path (jars and directories). */
    static ResourceManager forPackType(PackType type) {
        return new ClasspathResourceManager(type);
    }

    Set<String> getNamespaces();

    Optional<Resource> getResource(Identifier id);

    default Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** Every resource with {@code id} (one per class path root holding it), in class path order. */
    List<Resource> getResourceStack(Identifier id);

    /**
     * The files under {@code directory} (recursively) in every namespace whose full id passes {@code filter};
     * ids are {@code namespace:directory/...}. The first root on the class path wins for a duplicate id.
     */
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);

    Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter);
}
