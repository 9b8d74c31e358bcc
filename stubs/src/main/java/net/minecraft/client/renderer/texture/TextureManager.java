/* Stand-in for Minecraft's TextureManager: textures by id. Registered textures are kept; unknown ids are loaded as
   PNGs from assets/<namespace>/<path> on the class path (a magenta/black checker when missing). */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new LinkedHashMap<>();
    /** Every id asked for through getTexture, in order. */
    public final List<Identifier> requested = new ArrayList<>();
    /** Ids whose PNG was not found, so the missing texture was used. */
    public final List<Identifier> missing = new ArrayList<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void registerProvider(Identifier id, ExternalTextureProvider provider) {
        register(id, provider);
    }

    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        requested.add(id);
        AbstractTexture texture = byPath.get(id);
        if (texture == null) {
            texture = load(id);
            byPath.put(id, texture);
        }
        return texture;
    }

    /** The registered texture, or null (does not load). */
    public AbstractTexture getRegistered(Identifier id) {
        return byPath.get(id);
    }

    public Map<Identifier, AbstractTexture> registered() {
        return Collections.unmodifiableMap(byPath);
    }

    private AbstractTexture load(Identifier id) {
        String resource = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TextureManager.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(resource)) {
            if (input != null) return new DynamicTexture(id::toString, NativeImage.read(input));
        } catch (IOException exception) {
            // Falls through to the missing texture, as the game does for unreadable files.
        }
        missing.add(id);
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setPixel(x, y, ((x < 8) ^ (y < 8)) ? 0xFFF800F8 : 0xFF000000);
        }
        return new DynamicTexture(() -> "Missing texture for " + id, image);
    }

    /** Writes every dumpable texture (external providers) into the directory. */
    public void dumpAllSheets(Path directory) {
        for (Map.Entry<Identifier, AbstractTexture> entry : byPath.entrySet()) {
            if (entry.getValue() instanceof ExternalTextureProvider provider) provider.dump(entry.getKey(), directory);
        }
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
