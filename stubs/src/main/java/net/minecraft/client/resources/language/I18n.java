/*
 * Stand-in for Minecraft's I18n (and the client's language loader): loads every lang/en_us.json
 * under assets/ on a resource reload, makes it the language that translatable components use, and
 * formats keys with arguments; an unknown key reads as itself.
 */
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class I18n {
    private static final Logger LOGGER = LoggerFactory.getLogger("I18n");
    private static volatile Map<String, String> table = new ConcurrentHashMap<>();

    private I18n() {
    }

    /** The translated, formatted text for the key; the key itself when unknown. */
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    public static boolean exists(String key) {
        return table.containsKey(key);
    }

    /** The raw pattern for a key, or null. */
    public static String pattern(String key) {
        return table.get(key);
    }

    /** Loads assets/<ns>/lang/<code>.json from every namespace and makes it the current language. */
    public static void load(ResourceManager resources, String code) {
        Map<String, String> next = new HashMap<>();
        for (String namespace : resources.getNamespaces()) {
            for (Resource resource : resources.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json"))) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) next.put(entry.getKey(), entry.getValue().getAsString());
                } catch (IOException | RuntimeException e) {
                    LOGGER.warn("Skipping language file {} ({})", resource, e.toString());
                }
            }
        }
        setTable(next);
    }

    /** Replaces the language table (also used by tests). */
    public static void setTable(Map<String, String> entries) {
        Map<String, String> copy = new ConcurrentHashMap<>(entries);
        table = copy;
        TranslatableContents.language = copy::get;
    }
}
