/* Stand-in for Minecraft's ElytraModel: the two elytra wings, spread further while fall flying, tucked while crouching. */
package net.minecraft.client.model.object.equipment;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

public class ElytraModel extends EntityModel<HumanoidRenderState> {
    private final ModelPart rightWing;
    private final ModelPart leftWing;

    public ElytraModel(ModelPart root) {
        super(root);
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation grow = new CubeDeformation(1.0f);
        root.addOrReplaceChild("left_wing",
            CubeListBuilder.create().texOffs(22, 0).addBox(-10, 0, 0, 10, 20, 2, grow),
            PartPose.offsetAndRotation(5, 0, 0, 0.2617994f, 0, -0.2617994f));
        root.addOrReplaceChild("right_wing",
            CubeListBuilder.create().texOffs(22, 0).mirror().addBox(0, 0, 0, 10, 20, 2, grow),
            PartPose.offsetAndRotation(-5, 0, 0, 0.2617994f, 0, 0.2617994f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        super.setupAnim(state);
        // Minecraft copies the wing angles from the render state, where they ease in over ticks.
        // This stub snaps to fixed angles only for fall flying or crouching, and changes y only
        // when crouching.
        if (state.isFallFlying) {
            leftWing.xRot = 0.34906584f;
            leftWing.zRot = -Mth.HALF_PI;
        } else if (state.isCrouching) {
            leftWing.xRot = 0.6981317f;
            leftWing.zRot = -0.7853982f;
            leftWing.y = 3.0f;
        }
        rightWing.xRot = leftWing.xRot;
        rightWing.yRot = -leftWing.yRot;
        rightWing.zRot = -leftWing.zRot;
        rightWing.y = leftWing.y;
    }

    public ModelPart leftWing() {
        return leftWing;
    }

    public ModelPart rightWing() {
        return rightWing;
    }
}
