/* Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer from the renderer context. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemModelResolver itemModelResolver;
        private final ResourceManager resourceManager;
        private final Font font;

        /**
         * Holds only these four objects, unlike Minecraft's Context, which also carries the entity
         * model set and offers bakeLayer for building models.
         */
        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver,
                       ResourceManager resourceManager, Font font) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemModelResolver = itemModelResolver;
            this.resourceManager = resourceManager;
            this.font = font;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public ResourceManager getResourceManager() {
            return resourceManager;
        }

        public Font getFont() {
            return font;
        }
    }
}
