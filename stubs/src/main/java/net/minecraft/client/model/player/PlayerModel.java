/* Stand-in for Minecraft's PlayerModel: the humanoid model with the player's outer layers (sleeves, pants, jacket), wide or slim arms. */
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.leftSleeve = leftArm.getChild("left_sleeve");
        this.rightSleeve = rightArm.getChild("right_sleeve");
        this.leftPants = leftLeg.getChild("left_pants");
        this.rightPants = rightLeg.getChild("right_pants");
        this.jacket = body.getChild("jacket");
    }

    public boolean isSlim() {
        return slim;
    }

    /** The player mesh: humanoid plus outer layers; slim arms are 3 pixels wide. */
    public static MeshDefinition createMesh(CubeDeformation grow, boolean slim) {
        MeshDefinition mesh = HumanoidModel.createMesh(grow, 0.0f);
        PartDefinition root = mesh.getRoot();
        float armWidth = slim ? 3 : 4;
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
            CubeListBuilder.create().texOffs(32, 48).addBox(-1, -2, -2, armWidth, 12, 4, grow), PartPose.offset(5, slim ? 2.5f : 2, 0));
        leftArm.addOrReplaceChild("left_sleeve",
            CubeListBuilder.create().texOffs(48, 48).addBox(-1, -2, -2, armWidth, 12, 4, grow.extend(0.25f)), PartPose.ZERO);
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
            CubeListBuilder.create().texOffs(40, 16).addBox(-armWidth + 1, -2, -2, armWidth, 12, 4, grow), PartPose.offset(-5, slim ? 2.5f : 2, 0));
        rightArm.addOrReplaceChild("right_sleeve",
            CubeListBuilder.create().texOffs(40, 32).addBox(-armWidth + 1, -2, -2, armWidth, 12, 4, grow.extend(0.25f)), PartPose.ZERO);
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg",
            CubeListBuilder.create().texOffs(16, 48).addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9f, 12, 0));
        leftLeg.addOrReplaceChild("left_pants",
            CubeListBuilder.create().texOffs(0, 48).addBox(-2, 0, -2, 4, 12, 4, grow.extend(0.25f)), PartPose.ZERO);
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg",
            CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(-1.9f, 12, 0));
        rightLeg.addOrReplaceChild("right_pants",
            CubeListBuilder.create().texOffs(0, 32).addBox(-2, 0, -2, 4, 12, 4, grow.extend(0.25f)), PartPose.ZERO);
        root.getChild("body").addOrReplaceChild("jacket",
            CubeListBuilder.create().texOffs(16, 32).addBox(-4, 0, -2, 8, 12, 4, grow.extend(0.25f)), PartPose.ZERO);
        return mesh;
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        // Minecraft's PlayerModel also hides the body, arms and legs for a spectator and sets the
        // hat's visibility from the state. This stub sets only the five outer layers.
        super.setupAnim(state);
        leftSleeve.visible = state.showLeftSleeve;
        rightSleeve.visible = state.showRightSleeve;
        leftPants.visible = state.showLeftPants;
        rightPants.visible = state.showRightPants;
        jacket.visible = state.showJacket;
    }
}
