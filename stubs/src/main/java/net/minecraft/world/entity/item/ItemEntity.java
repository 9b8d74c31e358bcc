/* Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the world. */
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.forValueType(ItemStack.STREAM_CODEC);
    private static final EntityDataAccessor<ItemStack> DATA_ITEM;
    private int age;

    static {
        // Registers its own item stack serializer, where vanilla uses the shared one from
        // EntityDataSerializers.
        EntityDataSerializers.registerSerializer(ITEM_STACK);
        DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, ITEM_STACK);
    }

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setOldPosAndRot();
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    /** The stack, synched to clients. */
    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public int getAge() {
        return age;
    }

    /** Ages the item; it disappears after five minutes, as vanilla's. */
    @Override
    public void tick() {
        super.tick();
        // Only ages the entity and removes it here; vanilla also moves it, merges nearby stacks
        // and counts a pickup delay.
        if (!level().isClientSide() && (++age >= 6000 || getItem().isEmpty())) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        if (getItem().isEmpty()) discard();
    }
}
