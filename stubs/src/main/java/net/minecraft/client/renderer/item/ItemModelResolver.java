/* Stand-in for Minecraft's ItemModelResolver: fills an ItemStackRenderState for a stack in a display context from the
   item's model definition (assets/<ns>/items/<path>.json on the class path). A "minecraft:condition" model on the
   "minecraft:has_component" property takes its on_true or on_false branch for the stack; the first
   "minecraft:special" model then found gets that special model renderer (its type looked up in
   SpecialModelRenderers.ID_MAPPER, decoded and baked), the first "minecraft:model" a plain item model. Items without a
   definition are drawn as plain items. */
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import net.minecraft.core.component.DataComponentType;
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
    private final Map<Item, Optional<JsonElement>> definitions = new IdentityHashMap<>();
    private final Map<JsonObject, Optional<SpecialModelRenderer<?>>> specialModels = new IdentityHashMap<>();

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        // The entity is ignored in this stub, so only the stack decides the model; Minecraft
        // passes the entity and its level on, so entity-dependent item properties can apply.
        updateForTopItem(state, stack, context);
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context) {
        state.clear();
        if (stack == null || stack.isEmpty()) return;
        state.displayContext = context;
        state.itemStack = stack;
        state.foil = stack.hasFoil();
        // The definition is picked by the item's registry id and cached per item; Minecraft looks
        // it up through the stack's item_model component among models baked at resource reload.
        JsonObject model = findModel(definitions.computeIfAbsent(stack.getItem(), ItemModelResolver::loadDefinition).orElse(null), stack);
        if (model == null) return;
        if (model.get("model").isJsonPrimitive()) {
            state.model = Identifier.parse(model.get("model").getAsString());
        } else {
            SpecialModelRenderer<?> special = specialModels.computeIfAbsent(model, m -> Optional.ofNullable(bake(m.getAsJsonObject("model")))).orElse(null);
            if (special != null) bindSpecial(state, special, stack);
        }
    }

    private static <T> void bindSpecial(ItemStackRenderState state, SpecialModelRenderer<T> renderer, ItemStack stack) {
        state.setSpecial(renderer, renderer.extractArgument(stack));
    }

    private static Optional<JsonElement> loadDefinition(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return Optional.empty();
        String resource = "assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ItemModelResolver.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(resource)) {
            if (input == null) return Optional.empty();
            return Optional.of(JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Failed to load item model definition {}", resource, exception);
            return Optional.empty();
        }
    }

    /**
     * The first {"type": "minecraft:special", "model": {...}} or {"type": "minecraft:model", "model": "..."} object in
     * the definition, following only the branch a has_component condition takes for the stack.
     */
    private static JsonObject findModel(JsonElement element, ItemStack stack) {
        if (element == null) return null;
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            JsonElement type = object.get("type");
            String kind = type != null && type.isJsonPrimitive() ? Identifier.parse(type.getAsString()).toString() : "";
            JsonElement model = object.get("model");
            if (kind.equals("minecraft:special") && model instanceof JsonObject
                    || kind.equals("minecraft:model") && model instanceof JsonPrimitive) {
                return object;
            }
            if (kind.equals("minecraft:condition") && object.has("property")
                    && Identifier.parse(object.get("property").getAsString()).toString().equals("minecraft:has_component")) {
                DataComponentType<?> component = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(object.get("component").getAsString()));
                return findModel(object.get(component != null && stack.has(component) ? "on_true" : "on_false"), stack);
            }
            // Other objects, including select and composite models and conditions on other
            // properties, are searched in entry order for the first match, where Minecraft
            // evaluates the property or draws every layer of a composite.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonObject found = findModel(entry.getValue(), stack);
                if (found != null) return found;
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = findModel(child, stack);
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
