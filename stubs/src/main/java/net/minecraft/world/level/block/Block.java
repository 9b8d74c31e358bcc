/* Stand-in for Minecraft's Block: a block kind with its collision, light, fluid and tags. */
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * asItem gives air for every block in this stub, whereas Minecraft's Block returns the item made
 * from it when it has one.
 */
public class Block implements ItemLike {
    private final String name;
    private final Properties properties;
    private final BlockState defaultState;

    public Block(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getName() {
        return name;
    }

    public String getDescriptionId() {
        return "block.minecraft." + name;
    }

    public Properties properties() {
        return properties;
    }

    public boolean isInTag(TagKey<Block> tag) {
        return properties.tags.contains(tag);
    }

    @Override
    public Item asItem() {
        return net.minecraft.world.item.Items.AIR;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }

    /** The block's physical traits. */
    public static final class Properties {
        boolean air;
        boolean collision = true;
        boolean solid = true;
        int lightEmission;
        FluidState fluid = Fluids.EMPTY.defaultFluidState();
        Set<TagKey<Block>> tags = Set.of();

        public static Properties of() {
            return new Properties();
        }

        public Properties air() {
            this.air = true;
            this.collision = false;
            this.solid = false;
            return this;
        }

        public Properties noCollision() {
            this.collision = false;
            this.solid = false;
            return this;
        }

        public Properties lightLevel(int light) {
            this.lightEmission = light;
            return this;
        }

        public Properties liquid(FluidState fluid) {
            this.fluid = fluid;
            this.collision = false;
            this.solid = false;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags = Set.of(tags);
            return this;
        }

        public boolean isAir() {
            return air;
        }

        public boolean hasCollision() {
            return collision;
        }

        public boolean isSolid() {
            return solid;
        }

        public int lightEmission() {
            return lightEmission;
        }

        public FluidState fluid() {
            return fluid;
        }
    }
}
