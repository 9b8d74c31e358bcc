/* Stand-in for Minecraft's BlockState: one state of a block (the stand-in keeps one per block). */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isInTag(tag);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean isSolid() {
        return block.properties().isSolid();
    }

    public boolean blocksMotion() {
        return block.properties().hasCollision();
    }

    public int getLightEmission() {
        return block.properties().lightEmission();
    }

    public FluidState getFluidState() {
        return block.properties().fluid();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return isAir() || !getFluidState().isEmpty() ? Shapes.empty() : Shapes.block();
    }

    /** Whether the face is full and solid enough to hold something hung on it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Ignores the face, level and position and answers from solidity alone, whereas Minecraft
        // tests whether the block's shape fully covers that face.
        return isSolid();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
