/* Stand-in for Minecraft's ItemModelResolver: fills an ItemStackRenderState for a stack in a display context. An
   item whose model definition (assets/<ns>/items/<path>.json on the class path) contains a "minecraft:special"
   model gets that special model renderer: its type is looked up in SpecialModelRenderers.ID_MAPPER, decoded and
   baked. Other items are drawn as plain item models. */
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemModelResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger("ItemModelResolver");
    private final Map<Item, Optional<SpecialModelRenderer<?>>> specialModels = new IdentityHashMap<>();

    /** Binds an item to a special model renderer directly (replaces what its model definition says). */
    public void registerSpecial(Item item, SpecialModelRenderer<?> renderer) {
        specialModels.put(item, Optional.of(renderer));
    }

    /** Forgets resolved models, e.g. after a resource reload. */
    public void clearCache() {
        specialModels.clear();
    }

    public SpecialModelRenderer<?> specialModel(Item item) {
        return specialModels.computeIfAbsent(item, ItemModelResolver::loadSpecial).orElse(null);
    }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        updateForTopItem(state, stack, context);
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context) {
        state.clear();
        if (stack == null || stack.isEmpty()) return;
        state.displayContext = context;
        state.itemStack = stack;
        state.foil = stack.hasFoil();
        SpecialModelRenderer<?> special = specialModel(stack.getItem());
        if (special != null) bindSpecial(state, special, stack);
    }

    private static <T> void bindSpecial(ItemStackRenderState state, SpecialModelRenderer<T> renderer, ItemStack stack) {
        state.setSpecial(renderer, renderer.extractArgument(stack));
    }

    private static Optional<SpecialModelRenderer<?>> loadSpecial(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return Optional.empty();
        String resource = "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ItemModelResolver.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(resource)) {
            if (input == null) return Optional.empty();
            JsonElement root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            JsonObject special = findSpecial(root);
            if (special == null) return Optional.empty();
            return Optional.ofNullable(bake(special.getAsJsonObject("model")));
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Failed to load item model definition {}", resource, exception);
            return Optional.empty();
        }
    }

    /** The first {"type": "minecraft:special", "model": {...}} object anywhere in the definition. */
    private static JsonObject findSpecial(JsonElement element) {
        if (element == null) return null;
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement type = object.get("type");
            if (type != null && type.isJsonPrimitive() && object.get("model") instanceof JsonObject
                    && Identifier.parse(type.getAsString()).equals(Identifier.withDefaultNamespace("special"))) {
                return object;
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonObject found = findSpecial(entry.getValue());
                if (found != null) return found;
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = findSpecial(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static SpecialModelRenderer<?> bake(JsonObject model) {
        Identifier type = Identifier.parse(model.get("type").getAsString());
        MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = SpecialModelRenderers.ID_MAPPER.getValue(type);
        if (codec == null) {
            LOGGER.warn("Unknown special model type {}", type);
            return null;
        }
        Map<String, JsonElement> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : model.entrySet()) {
            if (!entry.getKey().equals("type")) fields.put(entry.getKey(), entry.getValue());
        }
        SpecialModelRenderer.Unbaked<?> unbaked = codec.decode(JsonOps.INSTANCE, MapLike.forMap(fields, JsonOps.INSTANCE))
                .resultOrPartial(message -> LOGGER.warn("Bad special model {}: {}", type, message))
                .orElse(null);
        return unbaked == null ? null : unbaked.bake(SpecialModelRenderer.BakingContext.EMPTY);
    }
}
