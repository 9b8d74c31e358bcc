/*
 * Stand-in for Fabric Loader's launcher (Knot's main): reads the mods' metadata, starts Mixin with
 * the mods' mixin configs, runs the `main` and `client` entrypoints inside the transforming game
 * class loader, then runs the game's main class (or another named one) in that loader.
 */
package net.fabricmc.loader.impl.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModContainerImpl;
import net.fabricmc.loader.impl.mixin.MixinServiceStandIn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    public static final String DEFAULT_MAIN = "net.minecraft.client.main.Main";
    public static final String MAIN_PROPERTY = "journeyclient.launch.main";

    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader/Launcher");
    private static GameClassLoader gameClassLoader;

    private Launcher() {
    }

    /**
     * {@code [--main <class>] args...}: the main class is the one named by {@code --main}, else the
     * system property {@code journeyclient.launch.main}, else the stand-in game's main.
     */
    public static void main(String[] args) {
        String mainClass = System.getProperty(MAIN_PROPERTY, DEFAULT_MAIN);
        String[] rest = args;
        if (args.length >= 2 && args[0].equals("--main")) {
            mainClass = args[1];
            rest = Arrays.copyOfRange(args, 2, args.length);
        }
        launch(mainClass, rest);
    }

    /**
     * Boots the loader (once per JVM: mods, Mixin, entrypoints), then calls
     * {@code mainClass.main(args)} inside the game class loader. Later calls reuse the booted loader
     * and only run the main class. Exceptions from the main class are rethrown (checked ones wrapped).
     */
    public static void launch(String mainClass, String[] args) {
        GameClassLoader loader = boot();
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class<?> cls = Class.forName(mainClass, true, loader);
            Method main = cls.getMethod("main", String[].class);
            if (!Modifier.isStatic(main.getModifiers())) throw new NoSuchMethodException(mainClass + ".main is not static");
            LOGGER.info("Starting {}", mainClass);
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw sneaky(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not start main class " + mainClass, e);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The transforming loader game and mod classes live in (booting the loader first if needed). */
    public static synchronized GameClassLoader getGameClassLoader() {
        return boot();
    }

    private static synchronized GameClassLoader boot() {
        if (gameClassLoader != null) return gameClassLoader;
        ClassLoader parent = Launcher.class.getClassLoader();
        GameClassLoader loader = new GameClassLoader(parent);
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            FabricLoaderImpl fabric = FabricLoaderImpl.INSTANCE;
            fabric.loadMods(loader);
            fabric.setGameClassLoader(loader);
            bootMixin(loader, fabric);
            gameClassLoader = loader;
            runEntrypoints(fabric);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return loader;
    }

    private static void bootMixin(GameClassLoader loader, FabricLoaderImpl fabric) {
        MixinServiceStandIn.setGameClassLoader(loader);
        MixinBootstrap.init();
        if (!(MixinService.getService() instanceof MixinServiceStandIn service)) {
            throw new IllegalStateException("Mixin picked the service " + MixinService.getService().getName()
                    + " instead of the stand-in loader's");
        }
        IMixinTransformer transformer = service.getOrCreateTransformer();
        loader.setTransformer(transformer);
        // After the transformer exists (it throws before), and before any config is selected.
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        for (var mod : fabric.getAllMods()) {
            for (String config : ((ModContainerImpl) mod).getMetadata().getMixinConfigs()) {
                if (loader.getResource(config) == null) {
                    throw new IllegalStateException("Mod " + mod.getMetadata().getId() + " lists mixin config "
                            + config + ", which is not on the class path");
                }
                Mixins.addConfiguration(config);
                LOGGER.info("Mixin config {} added (mod {})", config, mod.getMetadata().getId());
            }
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        LOGGER.info("Mixin {} ready: phase DEFAULT, side CLIENT, {} config(s)", MixinBootstrap.VERSION,
                Mixins.getConfigs().size());
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (InvocationTargetException e) {
            throw sneaky(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not move Mixin to phase " + phase, e);
        }
    }

    private static void runEntrypoints(FabricLoaderImpl fabric) {
        for (Map.Entry<String, ModInitializer> e : fabric.getEntrypointsWithMods("main", ModInitializer.class)) {
            e.getValue().onInitialize();
            LOGGER.info("Entrypoint main of mod {} ran ({})", e.getKey(), e.getValue().getClass().getName());
        }
        for (Map.Entry<String, ClientModInitializer> e : fabric.getEntrypointsWithMods("client", ClientModInitializer.class)) {
            e.getValue().onInitializeClient();
            LOGGER.info("Entrypoint client of mod {} ran ({})", e.getKey(), e.getValue().getClass().getName());
        }
    }

    private static RuntimeException sneaky(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error err) throw err;
        return new RuntimeException(t);
    }
}
