/* Stand-in for Minecraft's Blocks: the few built-in blocks the stand-in world is made of. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block.Properties.of().air());
    public static final Block STONE = register("stone", Block.Properties.of());
    public static final Block BEDROCK = register("bedrock", Block.Properties.of());
    public static final Block DIRT = register("dirt", Block.Properties.of().tags(BlockTags.DIRT));
    public static final Block GRASS_BLOCK = register("grass_block", Block.Properties.of().tags(BlockTags.DIRT));
    public static final Block OAK_LOG = register("oak_log", Block.Properties.of().tags(BlockTags.LOGS));
    public static final Block OAK_LEAVES = register("oak_leaves", Block.Properties.of().tags(BlockTags.LEAVES));
    public static final Block GLOWSTONE = register("glowstone", Block.Properties.of().lightLevel(15));
    public static final Block TORCH = register("torch", Block.Properties.of().noCollision().lightLevel(14));
    public static final Block WATER = register("water", Block.Properties.of().liquid(Fluids.WATER.defaultFluidState()));
    public static final Block LAVA = register("lava", Block.Properties.of().liquid(Fluids.LAVA.defaultFluidState()).lightLevel(15));
    /**
     * Slime gets default properties here, so this stub gives it no bounce or stickiness, unlike
     * Minecraft's slime block.
     */
    public static final Block SLIME_BLOCK = register("slime_block", Block.Properties.of());

    private Blocks() {
    }

    private static Block register(String name, Block.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(name, properties));
    }
}
