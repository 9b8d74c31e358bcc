/* Stand-in for Minecraft's ItemStackRenderState: the resolved way to draw one item stack (plain item model or a
   special model renderer with its argument); submit hands it to the collector. */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    public ItemDisplayContext displayContext;
    public ItemStack itemStack;
    public boolean foil;
    /** The plain item model the definition chose (e.g. "journeyclient:item/canvas"), or null. */
    public Identifier model;
    private SpecialModelRenderer<Object> specialRenderer;
    private Object specialArgument;

    public void clear() {
        displayContext = null;
        itemStack = null;
        foil = false;
        model = null;
        specialRenderer = null;
        specialArgument = null;
    }

    public boolean isEmpty() {
        return itemStack == null && specialRenderer == null;
    }

    @SuppressWarnings("unchecked")
    public <T> void setSpecial(SpecialModelRenderer<T> renderer, T argument) {
        this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
        this.specialArgument = argument;
    }

    public SpecialModelRenderer<?> specialRenderer() {
        return specialRenderer;
    }

    public Object specialArgument() {
        return specialArgument;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (specialRenderer != null) {
            specialRenderer.submit(specialArgument, poseStack, collector, lightCoords, overlayCoords, foil, outlineColor);
        } else if (itemStack != null) {
            collector.submitItem(poseStack, this, lightCoords, overlayCoords, outlineColor);
        }
    }
}
