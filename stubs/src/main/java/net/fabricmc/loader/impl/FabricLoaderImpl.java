/* Stand-in for Fabric Loader's loader implementation: the mod list, entrypoint creation and the game folders. */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.impl.metadata.EntrypointMetadata;
import net.fabricmc.loader.impl.metadata.LoaderModMetadata;
import net.fabricmc.loader.impl.metadata.ModMetadataReader;
import net.fabricmc.loader.impl.metadata.StringVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    public static final String VERSION = "0.17.3";
    /** Built-in versions used when no stand-in mod declares these ids itself. */
    public static final String MINECRAFT_VERSION = "26.3";
    public static final String FABRIC_API_VERSION = "0.144.0+26.3";

    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");

    private final Map<String, ModContainerImpl> mods = new LinkedHashMap<>();
    private final Map<EntrypointKey, Object> entrypointInstances = new HashMap<>();
    private ClassLoader gameClassLoader;
    private boolean modsLoaded;

    private record EntrypointKey(String modId, String key, EntrypointMetadata entry) {
    }

    private FabricLoaderImpl() {
    }

    /**
     * Reads every {@code fabric.mod.json} visible to {@code classLoader}, then the stand-in mods listed
     * in each {@code standin-mods/index.txt} ({@code standin-mods/<id>/fabric.mod.json}), then adds the
     * built-in mods not declared by anyone, and checks the required dependencies.
     * Reading again replaces the previous list.
     */
    public synchronized void loadMods(ClassLoader classLoader) {
        mods.clear();
        entrypointInstances.clear();
        try {
            for (URL url : Collections.list(classLoader.getResources("fabric.mod.json"))) {
                addMod(ModMetadataReader.read(url));
            }
            for (URL index : Collections.list(classLoader.getResources("standin-mods/index.txt"))) {
                String text;
                try (InputStream in = index.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String line : text.split("\\R")) {
                    String id = line.strip();
                    if (id.isEmpty() || id.startsWith("#")) continue;
                    // A boot can leave stand-in mods out: journeyclient.standin.skip=<id>,<id>.
                    if (List.of(System.getProperty("journeyclient.standin.skip", "").split(",")).contains(id)) continue;
                    String path = "standin-mods/" + id + "/fabric.mod.json";
                    URL url = classLoader.getResource(path);
                    if (url == null) throw new IOException(index + " lists " + id + " but " + path + " is missing");
                    addMod(ModMetadataReader.read(url));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read mod metadata", e);
        }
        addBuiltin("fabricloader", "Fabric Loader", VERSION);
        addBuiltin("java", "Java", String.valueOf(Runtime.version().feature()));
        addBuiltin("minecraft", "Minecraft", MINECRAFT_VERSION);
        // fabric-api and fabric-language-kotlin are added as built-in entries with fixed versions
        // when no file declares them, whereas in Fabric Loader they exist only as installed mods.
        addBuiltin("fabric-api", "Fabric API", FABRIC_API_VERSION);
        addBuiltin("fabric-language-kotlin", "Fabric Language Kotlin", kotlin.KotlinVersion.CURRENT + "+kotlin");
        checkDependencies();
        modsLoaded = true;
        LOGGER.info("Loading {} mods: {}", mods.size(), mods.values());
    }

    private void addMod(LoaderModMetadata metadata) {
        ModContainerImpl previous = mods.get(metadata.getId());
        if (previous != null) {
            // The same file can be reachable twice (e.g. a directory and a jar of one module); the first wins.
            LOGGER.warn("Mod {} is declared twice ({} and {}); keeping the first",
                    metadata.getId(), previous.getMetadata().getOrigin(), metadata.getOrigin());
            return;
        }
        mods.put(metadata.getId(), new ModContainerImpl(metadata));
    }

    private void addBuiltin(String id, String name, String version) {
        if (mods.containsKey(id)) return;
        mods.put(id, new ModContainerImpl(new LoaderModMetadata(id, version, name, "built-in", Map.of(), List.of(),
                Map.of(), Map.of(), "builtin")));
    }

    /**
     * Only depends entries are checked, each by StringVersion against alternatives split on ||,
     * while Fabric Loader also resolves breaks, recommends and conflicts.
     */
    private void checkDependencies() {
        List<String> problems = new ArrayList<>();
        for (ModContainerImpl mod : mods.values()) {
            for (Map.Entry<String, String> dep : mod.getMetadata().getDepends().entrySet()) {
                ModContainerImpl target = mods.get(dep.getKey());
                if (target == null) {
                    problems.add(mod.getMetadata().getId() + " requires " + dep.getKey() + " " + dep.getValue() + ", which is missing");
                } else if (!satisfiesAny((StringVersion) target.getMetadata().getVersion(), dep.getValue())) {
                    problems.add(mod.getMetadata().getId() + " requires " + dep.getKey() + " " + dep.getValue()
                            + ", but " + target.getMetadata().getVersion().getFriendlyString() + " is loaded");
                }
            }
        }
        if (!problems.isEmpty()) {
            throw new IllegalStateException("Incompatible mods:\n - " + String.join("\n - ", problems));
        }
    }

    private static boolean satisfiesAny(StringVersion version, String predicates) {
        for (String alternative : predicates.split("\\|\\|")) {
            if (version.satisfies(alternative)) return true;
        }
        return false;
    }

    /** The class loader entrypoint classes are loaded through (the launcher's transforming loader). */
    public void setGameClassLoader(ClassLoader loader) {
        this.gameClassLoader = loader;
    }

    public ClassLoader getGameClassLoader() {
        return gameClassLoader != null ? gameClassLoader : FabricLoaderImpl.class.getClassLoader();
    }

    public boolean isModsLoaded() {
        return modsLoaded;
    }

    /**
     * Outside the launcher (e.g. a plain unit test) the first question reads the metadata visible
     * to this class's loader, so the answers match what the launcher would find.
     */
    private void ensureLoaded() {
        if (!modsLoaded) loadMods(getGameClassLoader());
    }

    /** Mixin configuration resources of every mod, in mod order. */
    public synchronized List<String> getMixinConfigs() {
        ensureLoaded();
        List<String> configs = new ArrayList<>();
        for (ModContainerImpl mod : mods.values()) configs.addAll(mod.getMetadata().getMixinConfigs());
        return configs;
    }

    @Override
    public synchronized boolean isModLoaded(String id) {
        ensureLoaded();
        return mods.containsKey(id);
    }

    @Override
    public synchronized Optional<ModContainer> getModContainer(String id) {
        ensureLoaded();
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public synchronized Collection<ModContainer> getAllMods() {
        ensureLoaded();
        return List.copyOf(mods.values());
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<String, T> e : getEntrypointsWithMods(key, type)) result.add(e.getValue());
        return result;
    }

    /** Like {@link #getEntrypoints}, each paired with the id of the mod that declares it. */
    public synchronized <T> List<Map.Entry<String, T>> getEntrypointsWithMods(String key, Class<T> type) {
        ensureLoaded();
        List<Map.Entry<String, T>> result = new ArrayList<>();
        for (ModContainerImpl mod : mods.values()) {
            String modId = mod.getMetadata().getId();
            for (EntrypointMetadata entry : mod.getMetadata().getEntrypoints(key)) {
                EntrypointKey cacheKey = new EntrypointKey(modId, key, entry);
                Object instance = entrypointInstances.get(cacheKey);
                if (instance == null) {
                    try {
                        instance = create(entry);
                    } catch (ReflectiveOperationException | LinkageError e) {
                        throw new RuntimeException("Could not create entrypoint '" + key + "' " + entry.value()
                                + " of mod " + modId, e);
                    }
                    entrypointInstances.put(cacheKey, instance);
                }
                if (!type.isInstance(instance)) {
                    throw new ClassCastException("Entrypoint '" + key + "' " + entry.value() + " of mod "
                            + modId + " is a " + instance.getClass().getName() + ", not a " + type.getName());
                }
                result.add(Map.entry(modId, type.cast(instance)));
            }
        }
        return result;
    }

    /**
     * The language adapters: {@code default} makes a new instance of the class, or reads
     * {@code Class::field} / calls the static no-argument {@code Class::method}; {@code kotlin} does the
     * same but yields an {@code object}'s {@code INSTANCE}.
     */
    private Object create(EntrypointMetadata entry) throws ReflectiveOperationException {
        String value = entry.value();
        String className = value;
        String member = null;
        int sep = value.indexOf("::");
        if (sep >= 0) {
            className = value.substring(0, sep);
            member = value.substring(sep + 2);
        }
        Class<?> cls = Class.forName(className, true, getGameClassLoader());
        // A Class::method entry here calls the static no-argument method and returns its result,
        // and non-static members are rejected, whereas Fabric's default adapter builds a proxy of
        // the requested interface that forwards to the method.
        if (member != null) {
            try {
                Field field = cls.getDeclaredField(member);
                if (!Modifier.isStatic(field.getModifiers())) {
                    throw new NoSuchFieldException(value + " is not static");
                }
                field.setAccessible(true);
                return field.get(null);
            } catch (NoSuchFieldException e) {
                Method method = cls.getDeclaredMethod(member);
                if (!Modifier.isStatic(method.getModifiers())) {
                    throw new NoSuchMethodException(value + " is not static");
                }
                method.setAccessible(true);
                return method.invoke(null);
            }
        }
        if ("kotlin".equals(entry.adapter())) {
            Object instance = kotlinObjectInstance(cls);
            if (instance != null) return instance;
        }
        var ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static Object kotlinObjectInstance(Class<?> cls) throws IllegalAccessException {
        try {
            Field field = cls.getDeclaredField("INSTANCE");
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) && field.getType() == cls) {
                field.setAccessible(true);
                return field.get(null);
            }
        } catch (NoSuchFieldException ignored) {
            // not an object: fall back to the constructor
        }
        return null;
    }

    @Override
    public Path getGameDir() {
        // The folder comes from the journeyclient.gameDir property, or run, relative to the
        // working directory, while Fabric Loader takes it from the launch arguments.
        return Paths.get(System.getProperty("journeyclient.gameDir", "run")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the config folder " + dir, e);
        }
        return dir;
    }

    @Override
    public EnvType getEnvironmentType() {
        // Always the client here, whatever side is running, whereas Fabric Loader reports the
        // actual side.
        return EnvType.CLIENT;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }
}
