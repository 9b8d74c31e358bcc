/* Stand-in for Fabric Loader's metadata reader: parses a fabric.mod.json (schema version 1) with Gson. */
package net.fabricmc.loader.impl.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModMetadataReader {
    private ModMetadataReader() {
    }

    public static LoaderModMetadata read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return read(in, url.toString());
        }
    }

    public static LoaderModMetadata read(InputStream in, String origin) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) throw new IOException(origin + ": fabric.mod.json is not a JSON object");
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException(origin + ": unreadable fabric.mod.json: " + e.getMessage(), e);
        }
        // Only id, version, name, description, entrypoints, mixins, depends and suggests are read.
        // Fabric Loader also reads schemaVersion, authors, jars, breaks and more, and rejects ids
        // outside its lowercase id pattern, which nothing here checks.
        String id = string(json, "id");
        // A boot can stand in another version of a stand-in mod: journeyclient.standin.version.<id>.
        String version = System.getProperty("journeyclient.standin.version." + id, string(json, "version"));
        if (id == null || version == null) throw new IOException(origin + ": fabric.mod.json needs \"id\" and \"version\"");
        return new LoaderModMetadata(id, version, string(json, "name"), string(json, "description"),
                entrypoints(json, origin), mixins(json, origin), dependencies(json, "depends"),
                dependencies(json, "suggests"), origin);
    }

    private static String string(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static Map<String, List<EntrypointMetadata>> entrypoints(JsonObject json, String origin) throws IOException {
        Map<String, List<EntrypointMetadata>> result = new LinkedHashMap<>();
        JsonElement e = json.get("entrypoints");
        if (e == null) return result;
        if (!e.isJsonObject()) throw new IOException(origin + ": \"entrypoints\" must be an object");
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            List<EntrypointMetadata> list = new ArrayList<>();
            JsonElement value = entry.getValue();
            Iterable<JsonElement> items = value.isJsonArray() ? value.getAsJsonArray() : List.of(value);
            for (JsonElement item : items) {
                if (item.isJsonPrimitive()) {
                    list.add(new EntrypointMetadata("default", item.getAsString()));
                } else if (item.isJsonObject() && item.getAsJsonObject().has("value")) {
                    JsonObject o = item.getAsJsonObject();
                    String adapter = o.has("adapter") ? o.get("adapter").getAsString() : "default";
                    list.add(new EntrypointMetadata(adapter, o.get("value").getAsString()));
                } else {
                    throw new IOException(origin + ": bad entrypoint under \"" + entry.getKey() + "\": " + item);
                }
            }
            result.put(entry.getKey(), list);
        }
        return result;
    }

    /** Client-side (or side-less) mixin configs; server-only ones are left out, since the stand-in runs the client. */
    private static List<String> mixins(JsonObject json, String origin) throws IOException {
        List<String> result = new ArrayList<>();
        JsonElement e = json.get("mixins");
        if (e == null) return result;
        if (!e.isJsonArray()) throw new IOException(origin + ": \"mixins\" must be an array");
        for (JsonElement item : e.getAsJsonArray()) {
            if (item.isJsonPrimitive()) {
                result.add(item.getAsString());
            } else if (item.isJsonObject() && item.getAsJsonObject().has("config")) {
                JsonObject o = item.getAsJsonObject();
                String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                if (!env.equals("server")) result.add(o.get("config").getAsString());
            } else {
                throw new IOException(origin + ": bad mixin entry " + item);
            }
        }
        return result;
    }

    private static Map<String, String> dependencies(JsonObject json, String key) {
        Map<String, String> result = new LinkedHashMap<>();
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonObject()) return result;
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            JsonElement v = entry.getValue();
            if (v.isJsonArray()) {
                // Any one of the listed ranges may match; kept as "a || b".
                List<String> alternatives = new ArrayList<>();
                v.getAsJsonArray().forEach(x -> alternatives.add(x.getAsString()));
                result.put(entry.getKey(), String.join(" || ", alternatives));
            } else {
                result.put(entry.getKey(), v.getAsString());
            }
        }
        return result;
    }
}
