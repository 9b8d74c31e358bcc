/*
 * Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs. setupAnim turns the head
 * to the look direction, swings the limbs and lowers the body when crouching.
 */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Builds the same part tree and crouch offsets as Minecraft's model, but setupAnim here applies
 * only the head turn, the walking swing of arms and legs, and crouching; Minecraft's version also
 * poses the arms for held items and attack swings and handles riding and swimming, none of which
 * this stub does.
 */
public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The vanilla humanoid mesh: 8×8×8 head with hat, 8×12×4 body, 4×12×4 limbs. */
    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head",
            CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8, grow), PartPose.offset(0, yOffset, 0));
        head.addOrReplaceChild("hat",
            CubeListBuilder.create().texOffs(32, 0).addBox(-4, -8, -4, 8, 8, 8, grow.extend(0.5f)), PartPose.ZERO);
        root.addOrReplaceChild("body",
            CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm",
            CubeListBuilder.create().texOffs(40, 16).addBox(-3, -2, -2, 4, 12, 4, grow), PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm",
            CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1, -2, -2, 4, 12, 4, grow), PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg",
            CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(-1.9f, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg",
            CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9f, 12 + yOffset, 0));
        return mesh;
    }

    @Override
    public void setupAnim(S state) {
        super.setupAnim(state);
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        float swing = state.walkAnimationPos * 0.6662f;
        float amount = state.walkAnimationSpeed;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * 2.0f * amount * 0.5f;
        leftArm.xRot = (float) Math.cos(swing) * 2.0f * amount * 0.5f;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4f * amount;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4f * amount;
        if (state.isCrouching) {
            body.xRot = 0.5f;
            rightArm.xRot += 0.4f;
            leftArm.xRot += 0.4f;
            rightLeg.z += 4.0f;
            leftLeg.z += 4.0f;
            head.y += 4.2f;
            body.y += 3.2f;
            leftArm.y += 3.2f;
            rightArm.y += 3.2f;
            rightLeg.y += 0.2f;
            leftLeg.y += 0.2f;
        }
    }

    protected ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    public ModelPart getHead() {
        return head;
    }

    /** Moves the pose to the given hand: the root, then the arm. */
    public void translateToHand(S state, HumanoidArm arm, PoseStack poseStack) {
        root.translateAndRotate(poseStack);
        getArm(arm).translateAndRotate(poseStack);
    }

    public void setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
    }
}
