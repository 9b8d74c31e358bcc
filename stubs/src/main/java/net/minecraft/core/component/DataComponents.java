/* Stand-in for Minecraft's DataComponents: the vanilla component types the mod and the game stand-in use. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    /** Saved and synced as its plain text. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", DataComponentType.<Component>builder()
            .persistent(Codec.STRING.xmap(Component::literal, Component::getString))
            .networkSynchronized(ByteBufCodecs.STRING_UTF8.map(Component::literal, Component::getString)));
    /**
     * No codec here, unlike vanilla, which saves custom_data with a persistent codec.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", DataComponentType.<CustomData>builder());
    /**
     * Also codec-free, unlike vanilla's persistent and network codecs for this type.
     */
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA =
            register("custom_model_data", DataComponentType.<CustomModelData>builder());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.build());
    }
}
