/* Stand-in for Minecraft's MappedRegistry: the writable registry backing every built-in registry. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        }
        if (value == null) {
            throw new NullPointerException("Null value for " + entryKey);
        }
        if (byLocation.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        toId.put(value, byId.size());
        byId.add(holder);
        byLocation.put(entryKey.identifier(), holder);
        byKey.put(entryKey, holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().identifier() : null;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(@Nullable T value) {
        Integer id = value == null ? null : toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder != null ? holder.value() : null;
    }

    @Override
    @Nullable
    public T getValue(@Nullable ResourceKey<T> entryKey) {
        Holder.Reference<T> holder = entryKey == null ? null : byKey.get(entryKey);
        return holder != null ? holder.value() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return byKey.containsKey(entryKey);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, v) -> map.put(k, v.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public int size() {
        return byId.size();
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    /**
     * Only sets the flag that register checks; vanilla's freeze also checks that each registered
     * holder is bound and throws when one is not.
     */
    @Override
    public Registry<T> freeze() {
        frozen = true;
        return this;
    }

    public boolean isFrozen() {
        return frozen;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> holder : byId) {
            values.add(holder.value());
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + byId.size() + ")]";
    }
}
