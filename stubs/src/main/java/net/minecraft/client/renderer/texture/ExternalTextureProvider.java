/* Stand-in for Minecraft's ExternalTextureProvider: a texture whose resources someone else owns, registered under an
   id, with a callback that dumps it to a folder when textures are dumped. */
package net.minecraft.client.renderer.texture;

import java.nio.file.Path;
import net.minecraft.resources.Identifier;

public class ExternalTextureProvider extends AbstractTexture {
    private final TextureResources resources;
    private final Dumper dumper;

    public ExternalTextureProvider(TextureResources resources, Dumper dumper) {
        this.resources = resources;
        this.dumper = dumper;
        this.gpuTexture = resources.texture();
        this.gpuTextureView = resources.textureView();
        this.gpuSampler = resources.sampler();
    }

    public TextureResources resources() {
        return resources;
    }

    public void dump(Identifier id, Path directory) {
        dumper.dump(id, directory);
    }

    /** The resources belong to the provider's owner, so closing the registration leaves them open. */
    @Override
    public void close() {
        gpuTexture = null;
        gpuTextureView = null;
    }

    @FunctionalInterface
    public interface Dumper {
        void dump(Identifier id, Path directory);
    }
}
