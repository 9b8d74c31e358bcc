/* Stand-in for Minecraft's SpecialModelRenderer: code-drawn item models (the item model type "special"). */
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    T extractArgument(ItemStack stack);

    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    /** The JSON-described form of a special model, baked into a renderer when models load. */
    interface Unbaked<T> {
        SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();
    }

    /** What baking may use (the stand-in has nothing to offer yet). */
    final class BakingContext {
        public static final BakingContext EMPTY = new BakingContext();
    }
}
