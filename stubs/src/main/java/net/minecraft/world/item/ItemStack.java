/* Stand-in for Minecraft's ItemStack: an item, a count and component values, with save and network codecs. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saves as {id, count, components: {type id: value}}; transient components are left out. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) return DataResult.error(() -> "Empty ItemStack not allowed");
            List<Pair<T, T>> components = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) continue;
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) continue;
                DataResult<T> value = encodeComponent(type, entry.getValue(), ops);
                if (value.result().isEmpty()) return DataResult.error(() -> "Cannot save component " + id);
                components.add(Pair.of(ops.createString(id.toString()), value.result().get()));
            }
            List<Pair<T, T>> fields = new ArrayList<>();
            fields.add(Pair.of(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())));
            fields.add(Pair.of(ops.createString("count"), ops.createInt(stack.getCount())));
            if (!components.isEmpty()) fields.add(Pair.of(ops.createString("components"), ops.createMap(components.stream())));
            return DataResult.success(ops.createMap(fields.stream()));
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> mapResult = ops.getMap(input);
            if (mapResult.result().isEmpty()) return DataResult.error(() -> "Not a map: " + input);
            MapLike<T> map = mapResult.result().get();
            T idValue = map.get("id");
            if (idValue == null) return DataResult.error(() -> "Missing item id");
            String idString = ops.getStringValue(idValue).result().orElse("");
            Identifier id = Identifier.tryParse(idString);
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item: " + idString);
            T countValue = map.get("count");
            // Vanilla rejects counts outside 1 to 99; here any number is accepted, and a missing
            // or non-numeric count becomes one.
            int count = countValue == null ? 1 : ops.getNumberValue(countValue).result().map(Number::intValue).orElse(1);
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
            T componentsValue = map.get("components");
            if (componentsValue != null) {
                DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(componentsValue);
                if (entries.result().isEmpty()) return DataResult.error(() -> "Components are not a map");
                for (Pair<T, T> entry : entries.result().get().toList()) {
                    String typeName = ops.getStringValue(entry.getFirst()).result().orElse("");
                    Identifier typeId = Identifier.tryParse(typeName);
                    DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component: " + typeName);
                    String error = decodeComponent(stack, type, ops, entry.getSecond());
                    if (error != null) return DataResult.error(() -> error);
                }
            }
            return DataResult.success(Pair.of(stack, ops.empty()));
        }
    };

    /** Sends count, item id and every network-synchronised component (by type id). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count <= 0) return EMPTY;
            Item item = BuiltInRegistries.ITEM.getValue(buffer.readIdentifier());
            ItemStack stack = new ItemStack(item, count);
            int size = buffer.readVarInt();
            for (int i = 0; i < size; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(buffer.readIdentifier());
                readComponent(stack, type, buffer);
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            buffer.writeVarInt(stack.getCount());
            // Vanilla sends the item as a numeric registry id and the components as a patch
            // against the item's defaults, removals included; this stub sends identifiers and the
            // full map.
            buffer.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            List<DataComponentType<?>> synced = new ArrayList<>();
            for (DataComponentType<?> type : stack.components.keySet()) {
                if (type.streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) != null) synced.add(type);
            }
            buffer.writeVarInt(synced.size());
            for (DataComponentType<?> type : synced) {
                buffer.writeIdentifier(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                writeComponent(buffer, type, stack.components.get(type));
            }
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    /**
     * Durability is a plain field in this stub, while vanilla keeps it in the damage component, so
     * here the codecs never carry it and component comparisons ignore it.
     */
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    private static <C, T> DataResult<T> encodeComponent(DataComponentType<C> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (C) value);
    }

    private static <C, T> String decodeComponent(ItemStack stack, DataComponentType<C> type, DynamicOps<T> ops, T input) {
        DataResult<C> result = type.codecOrThrow().parse(ops, input);
        if (result.result().isEmpty()) return "Cannot read component " + type;
        stack.set(type, result.result().get());
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <C> void writeComponent(RegistryFriendlyByteBuf buffer, DataComponentType<C> type, Object value) {
        StreamCodec<? super RegistryFriendlyByteBuf, C> codec = type.streamCodec();
        codec.encode(buffer, (C) value);
    }

    private static <C> void readComponent(ItemStack stack, DataComponentType<C> type, RegistryFriendlyByteBuf buffer) {
        StreamCodec<? super RegistryFriendlyByteBuf, C> codec = type.streamCodec();
        stack.set(type, codec.decode(buffer));
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Taken from the item only; vanilla reads the stack's max stack size component.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Sets a component; null removes it. Returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** The component values this stack carries. */
    public Map<DataComponentType<?>, Object> getComponentValues() {
        return java.util.Collections.unmodifiableMap(components);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        copy.damage = damage;
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public boolean isDamageableItem() {
        // Read from the item alone; vanilla uses the max damage component and also rules out
        // unbreakable stacks.
        return getItem().getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    /** Wears the item by the amount; at its durability it breaks (the stack shrinks by one). Creative players wear nothing. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // Vanilla also lets enchantments such as Unbreaking reduce the wear; this stub applies the
        // full amount.
        if (!isDamageableItem() || (entity instanceof Player player && player.hasInfiniteMaterials())) return;
        if (entity.level().isClientSide()) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
            entity.playSound(net.minecraft.sounds.SoundEvents.ITEM_BREAK, 0.8F, 0.8F);
        }
    }

    public boolean hasFoil() {
        // Always false here; vanilla shows the glint for enchanted stacks or a glint override.
        return false;
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * Empty in this stub; vanilla passes the tick on to the item.
     */
    public void inventoryTick(ServerPlayer player) {
    }

    /** Same item and the same component values: such stacks merge. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
