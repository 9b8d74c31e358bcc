/* Stand-in for Minecraft's CapeLayer: draws a player's cape (a flap hanging from the body) when the player has one and shows it. */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.item.Items;

public class CapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final HumanoidModel<AvatarRenderState> model;

    public CapeLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) {
        super(renderer);
        MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0f);
        mesh.getRoot().getChild("body").addOrReplaceChild("cape",
            CubeListBuilder.create().texOffs(0, 0).mirror(true).addBox(-5.0f, 0.0f, -1.0f, 10.0f, 16.0f, 1.0f, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0f, 0.0f, 2.0f, 0.0f, (float) Math.PI, 0.0f));
        this.model = new HumanoidModel<>(LayerDefinition.create(mesh, 64, 64).bakeRoot());
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state, float yRot, float xRot) {
        if (state.isInvisible || !state.showCape || state.capeTexture == null) return;
        // Only the elytra item hides the cape here, while Minecraft hides it for any chest item
        // whose equipment has a wings layer.
        if (state.chestEquipment.is(Items.ELYTRA)) return;
        model.setupAnim(state);
        LivingEntityRenderer.submitModel(model.root(), poseStack, collector, RenderTypes.entitySolid(state.capeTexture), lightCoords);
    }

    public HumanoidModel<AvatarRenderState> model() {
        return model;
    }
}
