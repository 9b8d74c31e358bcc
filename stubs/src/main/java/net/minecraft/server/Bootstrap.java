/* Stand-in for Minecraft's Bootstrap: loads the built-in content so that it is in the built-in registries. */
package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    /** Initialises the blocks, fluids, items, entity types, sounds and effects once. */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        touch(Fluids.EMPTY);
        touch(Blocks.AIR);
        touch(Items.AIR);
        touch(EntityType.ITEM);
        touch(SoundEvents.PAINTING_BREAK);
        touch(MobEffects.BLINDNESS);
    }

    private static void touch(Object value) {
        if (value == null) throw new IllegalStateException("Built-in content did not load");
    }
}
