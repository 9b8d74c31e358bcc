/*
 * Stand-in for Minecraft's ParticleEngine: on a resource reload it reads each provider-registered
 * particle type's particles/<id>.json, builds its sprite set and makes the provider from Fabric's
 * ParticleProviderRegistry; addParticle builds particles through those providers; every client
 * tick it ticks the live particles and drops the dead ones. It keeps a record of what was spawned.
 */
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticleEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("ParticleEngine");
    public static final Identifier PARTICLES_ATLAS = Identifier.withDefaultNamespace("textures/atlas/particles.png");
    /** Vanilla's cap on live particles. */
    public static final int MAX_PARTICLES = 16384;

    private final Minecraft minecraft;
    private final RandomSource random = RandomSource.create();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, SpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Spawned> spawned = new ArrayList<>();

    /** One addParticle call and what it made (null when no provider made one). */
    public record Spawned(ParticleOptions options, double x, double y, double z, Particle particle) {
    }

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Rebuilds sprite sets and providers for every type registered with Fabric's ParticleProviderRegistry. */
    public void reload(Object resourceManager) {
        providers.clear();
        spriteSets.clear();
        for (var entry : ParticleProviderRegistry.getInstance().getPendingProviders().entrySet()) {
            ParticleType<?> type = entry.getKey();
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (id == null) {
                LOGGER.warn("Particle provider registered for an unregistered particle type {}", type);
                continue;
            }
            SpriteSet sprites = new MutableSpriteSet(loadSprites(id));
            spriteSets.put(type, sprites);
            providers.put(type, create(entry.getValue(), sprites));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ParticleProvider<?> create(ParticleProviderRegistry.PendingParticleProvider pending, SpriteSet sprites) {
        return pending.create(sprites);
    }

    /** Reads assets/<ns>/particles/<path>.json: its "textures" become sprites in the particle atlas. */
    private static List<TextureAtlasSprite> loadSprites(Identifier id) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ParticleEngine.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                LOGGER.warn("Missing particle definition {}", path);
                return sprites;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("textures")) {
                for (JsonElement texture : json.getAsJsonArray("textures")) {
                    Identifier name = Identifier.parse(texture.getAsString());
                    sprites.add(new TextureAtlasSprite(PARTICLES_ATLAS, name, 16, 16, 0f, 1f, 0f, 1f));
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read particle definition {}", path, e);
        }
        return sprites;
    }

    /** The sprite set loaded for a type, or null. */
    public SpriteSet spriteSet(ParticleType<?> type) {
        return spriteSets.get(type);
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    /** Builds a particle through the type's provider and adds it; null if the type has no provider or it made none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider provider = providers.get(options.getType());
        Particle particle = null;
        if (provider != null && minecraft.level != null) {
            particle = provider.createParticle(options, minecraft.level, x, y, z, xd, yd, zd, random);
            if (particle != null) add(particle);
        }
        spawned.add(new Spawned(options, x, y, z, particle));
        return particle;
    }

    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) particles.remove(0);
        particles.add(particle);
    }

    /** Ticks every live particle once and drops the dead. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            try {
                particle.tick();
            } catch (RuntimeException e) {
                LOGGER.error("Ticking particle {} failed", particle, e);
                particle.remove();
            }
        }
        particles.removeIf(p -> !p.isAlive());
    }

    public void clearParticles() {
        particles.clear();
    }

    /** The live particles. */
    public List<Particle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** Every addParticle call so far. */
    public List<Spawned> spawned() {
        return Collections.unmodifiableList(spawned);
    }

    public void clearSpawned() {
        spawned.clear();
    }

    public String countParticles() {
        return String.valueOf(particles.size());
    }

    /** A sprite set backed by a list: ages pick sprites in order, a random source picks any. */
    public static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        public MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites.isEmpty()
                ? List.of(new TextureAtlasSprite(PARTICLES_ATLAS, Identifier.withDefaultNamespace("missingno"), 16, 16, 0f, 1f, 0f, 1f))
                : List.copyOf(sprites);
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(lifetime <= 0 ? 0 : Math.min(sprites.size() - 1, age * (sprites.size() - 1) / lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.get(0);
        }

        public List<TextureAtlasSprite> sprites() {
            return sprites;
        }
    }
}
