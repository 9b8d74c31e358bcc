/* Stand-in for Minecraft's DimensionType: a dimension's height range, sky light and ambient light. */
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record DimensionType(int minY, int height, boolean hasSkyLight, float ambientLight) {
    public static final ResourceKey<DimensionType> OVERWORLD_LOCATION =
        ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace("overworld"));
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, true, 0.0F);
}
