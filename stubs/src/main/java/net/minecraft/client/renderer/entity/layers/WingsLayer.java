/* Stand-in for Minecraft's WingsLayer: draws the elytra on a humanoid wearing one in the chest slot. */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public class WingsLayer<S extends HumanoidRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    private static final Identifier ELYTRA_TEXTURE = Identifier.withDefaultNamespace("textures/entity/equipment/wings/elytra.png");
    private final ElytraModel elytraModel;
    private final ElytraModel elytraBabyModel;

    public WingsLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
        this.elytraModel = new ElytraModel(ElytraModel.createLayer().bakeRoot());
        this.elytraBabyModel = new ElytraModel(ElytraModel.createLayer().bakeRoot());
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
        // Only the elytra item is drawn, always with this fixed texture, while Minecraft draws any
        // chest item with a wings layer and can use the player's own elytra or cape texture.
        if (!state.chestEquipment.is(Items.ELYTRA)) return;
        ElytraModel model = state.isBaby ? elytraBabyModel : elytraModel;
        poseStack.pushPose();
        poseStack.translate(0.0f, 0.0f, 0.125f);
        model.setupAnim(state);
        LivingEntityRenderer.submitModel(model.root(), poseStack, collector,
            state.chestEquipment.hasFoil() ? RenderTypes.armorCutoutNoCullGlint(ELYTRA_TEXTURE) : RenderTypes.armorCutoutNoCull(ELYTRA_TEXTURE),
            lightCoords);
        poseStack.popPose();
    }
}
