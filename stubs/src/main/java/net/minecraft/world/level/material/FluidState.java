/* Stand-in for Minecraft's FluidState: a fluid with its amount (8 = full source). */
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    public FluidState(Fluid fluid, int amount, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return fluid;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSource() {
        return source;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    /** The surface height inside the block: a full block when the same fluid lies above, else amount / 9. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        if (level.getFluidState(pos.above()).getType().isSame(fluid)) return 1.0F;
        return getOwnHeight();
    }

    public float getOwnHeight() {
        return amount / 9.0F;
    }

    @Override
    public String toString() {
        return fluid + "[" + amount + "]";
    }
}
