/* Stand-in for Fabric Loader's FabricLoader: the loaded mods, their entrypoints and the game and config folders. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** True when a mod (or built-in mod such as {@code minecraft} or {@code java}) with this id is loaded. */
    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    /** Every object declared under the entrypoint {@code key} by any mod, created once and cast to {@code type}. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** {@code <gameDir>/config}, created on first request. */
    Path getConfigDir();

    /** The game folder: system property {@code journeyclient.gameDir}, default {@code run}. */
    Path getGameDir();

    EnvType getEnvironmentType();

    boolean isDevelopmentEnvironment();
}
