/*
 * Stand-in for Fabric API's picture-in-picture renderer registry: factories for extra GUI
 * picture-in-picture renderers, kept so the GUI can create one renderer per factory and route
 * queued render states to it by their class.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static synchronized void register(Factory factory) {
        FACTORIES.add(factory);
    }

    /** The registered factories, in registration order. */
    public static synchronized List<Factory> getFactories() {
        return List.copyOf(FACTORIES);
    }

    /** One new renderer from each registered factory. */
    public static List<PictureInPictureRenderer<?>> createRenderers(Minecraft client) {
        Context context = new Context(client);
        List<PictureInPictureRenderer<?>> renderers = new ArrayList<>();
        for (Factory factory : getFactories()) renderers.add(factory.create(context));
        return renderers;
    }

    /** What a factory gets to build its renderer with. */
    public record Context(Minecraft client) {
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }
}
