/*
 * Adds the painting data components, recipe serializer, canvas entity type and canvas item to the
 * built-in registries as property initializers of an object, so all of them run the first time the
 * object is touched. register() has an empty body; calling it forces that initialization and so
 * fixes when the entries are added. The brush and slime ball are reused as the painting and
 * joining tools instead of new items.
 */
package dev.elnedor.journeyclient.feature.painting

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.item.CanvasCopyRecipe
import dev.elnedor.journeyclient.feature.painting.item.CanvasItem
import io.netty.buffer.ByteBuf
import net.minecraft.core.Registry
import net.minecraft.core.component.DataComponentType
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.codec.StreamCodec
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.MobCategory
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.item.crafting.RecipeSerializer

object PaintingContent {
    const val NAMESPACE = "journeyclient"

    /**
     * Saved with the item and synced to clients; cacheEncoding keeps the encoded form of a value
     * rather than encoding it again each time.
     */
    val CANVAS_ART: DataComponentType<CanvasArt> = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE,
        id("canvas_art"),
        DataComponentType.builder<CanvasArt>()
            .persistent(CanvasArt.CODEC)
            .networkSynchronized(CanvasArt.STREAM_CODEC)
            .cacheEncoding()
            .build(),
    )

    val CANVAS_HISTORY: DataComponentType<CanvasHistory> = Registry.register(
        BuiltInRegistries.DATA_COMPONENT_TYPE,
        id("canvas_history"),
        DataComponentType.builder<CanvasHistory>()
            .persistent(CanvasHistory.CODEC)
            // History is not sent over the network; clients always decode an empty history.
            .networkSynchronized(object : StreamCodec<ByteBuf, CanvasHistory> {
                // Decoding reads no bytes, just as encode writes none, so the buffer stays in step
                // for whatever follows in it.
                override fun decode(buffer: ByteBuf) = CanvasHistory.EMPTY
                override fun encode(buffer: ByteBuf, value: CanvasHistory) = Unit
            })
            .build(),
    )

    val CANVAS_COPY_RECIPE: RecipeSerializer<CanvasCopyRecipe> = Registry.register(
        BuiltInRegistries.RECIPE_SERIALIZER,
        id("canvas_copy"),
        CanvasCopyRecipe.SERIALIZER,
    )

    /**
     * The same key is built twice, once for register and once for build, and both must name the
     * same id.
     */
    val CANVAS_ENTITY: EntityType<CanvasEntity> = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        ResourceKey.create(Registries.ENTITY_TYPE, id("canvas")),
        EntityType.Builder.of(::CanvasEntity, MobCategory.MISC)
            .noLootTable()
            .sized(0.5f, 0.5f)
            .clientTrackingRange(10)
            .noUpdateInterval()
            .dontTrackDeltas()
            .build(ResourceKey.create(Registries.ENTITY_TYPE, id("canvas"))),
    )

    /**
     * Created through item(), which attaches the registry key to the properties before the
     * constructor runs.
     */
    val CANVAS: Item = item("canvas", ::CanvasItem, Item.Properties())
    val PAINTING_TOOL: Item = Items.BRUSH
    val JOINING_ITEM: Item = Items.SLIME_BALL

    /**
     * Puts every id under the journeyclient namespace, so id("canvas") gives journeyclient:canvas.
     */
    fun id(path: String): Identifier = Identifier.fromNamespaceAndPath(NAMESPACE, path)

    fun register() = Unit

    /**
     * setId runs before factory is called, because an Item reads its id from the properties while
     * it is being constructed.
     */
    private fun item(path: String, factory: (Item.Properties) -> Item, properties: Item.Properties): Item {
        val key = ResourceKey.create(Registries.ITEM, id(path))
        return Registry.register(BuiltInRegistries.ITEM, key, factory(properties.setId(key)))
    }
}
