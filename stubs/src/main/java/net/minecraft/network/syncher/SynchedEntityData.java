/* Stand-in for Minecraft's SynchedEntityData: per-accessor values of an entity, with dirty tracking for sending to clients. */
package net.minecraft.network.syncher;

import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one DataItem per accessor id. set() stores a changed value and marks it dirty, and
 * packDirty() collects and clears the dirty values. assignValues() writes received values back and
 * tells the holder after each one, then once for the whole list.
 */
public class SynchedEntityData {
    public static final int MAX_ID_VALUE = 254;
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /**
     * Gives the next free id for {@code clazz}: ids continue after the highest id defined by its superclasses.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_REGISTRY) {
            int id;
            if (ID_REGISTRY.containsKey(clazz)) {
                id = ID_REGISTRY.get(clazz) + 1;
            } else {
                int parentMax = 0;
                Class<?> c = clazz;
                while (c != Object.class && c != null) {
                    c = c.getSuperclass();
                    if (c != null && ID_REGISTRY.containsKey(c)) {
                        parentMax = ID_REGISTRY.get(c) + 1;
                        break;
                    }
                }
                id = parentMax;
            }
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            ID_REGISTRY.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        // An unknown or out-of-range id throws IllegalArgumentException in this stub. Minecraft's
        // getItem indexes the array unchecked, so there it fails with an array index error or a
        // null item.
        if (id < 0 || id >= itemsById.length || itemsById[id] == null) {
            throw new IllegalArgumentException("Unknown data accessor " + accessor + " for " + entity.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) itemsById[id];
        return item;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        int id = accessor.id();
        return id >= 0 && id < itemsById.length && itemsById[id] != null;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).getValue();
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    /** Stores a changed value, marks it dirty and tells the holder. */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            entity.onSyncedDataUpdated(accessor);
            item.setDirty(true);
            isDirty = true;
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    /** The dirty values (clearing their flags), or null when nothing changed. */
    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!isDirty) {
            return null;
        }
        List<DataValue<?>> values = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && item.isDirty()) {
                item.setDirty(false);
                values.add(item.value());
            }
        }
        isDirty = false;
        return values;
    }

    /** The values that differ from their defaults, or null when all are default. */
    @Nullable
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = null;
        for (DataItem<?> item : itemsById) {
            if (item != null && !item.isSetToDefault()) {
                if (values == null) values = new ArrayList<>();
                values.add(item.value());
            }
        }
        return values;
    }

    /** Applies values received from the server, telling the holder about each and then about all. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            // An id with no item throws IllegalStateException here. Minecraft reads the slot
            // unchecked and fails with an array index error or a null item.
            DataItem<?> item = value.id() >= 0 && value.id() < itemsById.length ? itemsById[value.id()] : null;
            if (item == null) {
                throw new IllegalStateException("Unknown entity data id " + value.id() + " for " + entity.getClass().getName());
            }
            assignValue(item, value);
            entity.onSyncedDataUpdated(item.getAccessor());
        }
        entity.onSyncedDataUpdated(values);
    }

    private static <T> void assignValue(DataItem<T> item, DataValue<?> value) {
        if (!Objects.equals(value.serializer(), item.accessor.serializer())) {
            throw new IllegalStateException("Invalid entity data item type for field " + item.accessor.id() + ": old="
                    + item.value + ", new=" + value.value());
        }
        @SuppressWarnings("unchecked")
        T newValue = (T) value.value();
        item.setValue(newValue);
    }

    /** Collects the defaults an entity defines in its constructor. */
    public static class Builder {
        private final SyncedDataHolder context;
        private final DataItem<?>[] itemsById;

        public Builder(SyncedDataHolder context) {
            this.context = context;
            this.itemsById = new DataItem<?>[MAX_ID_VALUE + 1];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            if (itemsById[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            if (EntityDataSerializers.getSerializedId(accessor.serializer()) < 0) {
                throw new IllegalArgumentException("Unregistered serializer " + accessor.serializer() + " for " + id + "!");
            }
            itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        /**
         * Minecraft's build throws IllegalStateException when any id below the array length was
         * never defined. This stub allows such gaps and only trims the array after the highest
         * defined id.
         */
        public SynchedEntityData build() {
            int size = 0;
            for (int i = 0; i < itemsById.length; i++) {
                if (itemsById[i] != null) size = i + 1;
            }
            DataItem<?>[] items = new DataItem<?>[size];
            System.arraycopy(itemsById, 0, items, 0, size);
            return new SynchedEntityData(context, items);
        }
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public boolean isSetToDefault() {
            return Objects.equals(initialValue, value);
        }

        public DataValue<T> value() {
            return DataValue.create(accessor, value);
        }
    }

    /** One value as it travels: id, serializer and value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            EntityDataSerializer<T> serializer = accessor.serializer();
            return new DataValue<>(accessor.id(), serializer, serializer.copy(value));
        }

        public void write(RegistryFriendlyByteBuf buffer) {
            int serializerId = EntityDataSerializers.getSerializedId(serializer);
            if (serializerId < 0) {
                throw new io.netty.handler.codec.EncoderException("Unknown serializer type " + serializer);
            }
            buffer.writeByte(id);
            buffer.writeVarInt(serializerId);
            serializer.codec().encode(buffer, value);
        }

        public static DataValue<?> read(RegistryFriendlyByteBuf buffer, int id) {
            int serializerId = buffer.readVarInt();
            EntityDataSerializer<?> serializer = EntityDataSerializers.getSerializer(serializerId);
            if (serializer == null) {
                throw new DecoderException("Unknown serializer type " + serializerId);
            }
            return read(buffer, id, serializer);
        }

        private static <T> DataValue<T> read(RegistryFriendlyByteBuf buffer, int id, EntityDataSerializer<T> serializer) {
            return new DataValue<>(id, serializer, serializer.codec().decode(buffer));
        }
    }
}
