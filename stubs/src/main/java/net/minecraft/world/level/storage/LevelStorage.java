/*
 * Stand-in for Minecraft's level storage: a level's entities are saved to <world>/entities/<dimension>.json as
 * {"entities": [{"id": type id, ...entity data}]} and loaded back when the server starts. Players are not saved.
 */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LevelStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("LevelStorage");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private LevelStorage() {
    }

    public static Path entitiesFile(Level level, Path worldRoot) {
        // One JSON file per dimension, named by the path of its id, where Minecraft keeps entities
        // in per-chunk region files under the dimension's entities folder.
        return worldRoot.resolve("entities").resolve(level.dimension().identifier().getPath() + ".json");
    }

    /** Writes every saved entity of the level (not players, not removed ones). */
    public static void saveEntities(Level level, Path worldRoot) {
        JsonArray entities = new JsonArray();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (id == null) continue;
            JsonValueOutput output = new JsonValueOutput();
            output.putString("id", id.toString());
            try {
                entity.saveWithoutId(output);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to save entity {}", entity, e);
                continue;
            }
            entities.add(output.json());
        }
        JsonObject root = new JsonObject();
        root.add("entities", entities);
        Path file = entitiesFile(level, worldRoot);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to save the entities of {}", level, e);
        }
    }

    /** Loads the entities saved for the level, if any, and adds them to it. */
    public static void loadEntities(Level level, Path worldRoot) {
        Path file = entitiesFile(level, worldRoot);
        if (!Files.isRegularFile(file)) return;
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = GSON.fromJson(reader, JsonObject.class);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to read {}", file, e);
            return;
        }
        if (root == null || !root.has("entities")) return;
        for (JsonElement element : root.getAsJsonArray("entities")) {
            if (!element.isJsonObject()) continue;
            JsonValueInput input = new JsonValueInput(element.getAsJsonObject());
            Identifier id = Identifier.tryParse(input.getStringOr("id", ""));
            if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                LOGGER.warn("Skipping saved entity of unknown type {}", id);
                continue;
            }
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            if (entity == null) continue;
            try {
                entity.load(input);
            } catch (RuntimeException e) {
                LOGGER.error("Failed to load a saved {}", id, e);
                continue;
            }
            level.addFreshEntity(entity);
        }
    }
}
