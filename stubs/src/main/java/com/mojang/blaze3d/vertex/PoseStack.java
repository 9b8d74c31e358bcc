/* Stand-in for Minecraft's PoseStack: a stack of pose (4x4) and normal (3x3) matrices, post-multiplied like vanilla. */
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose());
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().scale(x, y, z);
    }

    public void rotate(Quaternionfc rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void mulPose(Quaternionfc rotation) {
        rotate(rotation);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        rotate(axis.rotationDegrees(degrees));
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        Pose pose = last();
        pose.pose.rotateAround(rotation, x, y, z);
        pose.normal.rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        Pose pose = last();
        pose.pose.mul(matrix);
        pose.normal.mul(new Matrix3f(matrix).invert().transpose());
        // Trusted normals are cleared for every matrix here, even a pure translation or rotation,
        // so later transformNormal calls always normalise. Vanilla keeps them for orthonormal
        // matrices, and for other matrices it rebuilds the normal matrix from the whole pose.
        pose.trustedNormals = false;
    }

    public void pushPose() {
        poses.addLast(last().copy());
    }

    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public int depth() {
        return poses.size();
    }

    public void setIdentity() {
        Pose pose = last();
        pose.pose.identity();
        pose.normal.identity();
        pose.trustedNormals = true;
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;
        private boolean trustedNormals = true;

        public Pose() {
            this(new Matrix4f(), new Matrix3f());
        }

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        void scale(float x, float y, float z) {
            pose.scale(x, y, z);
            if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
                if (x < 0 || y < 0 || z < 0) normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
            } else {
                normal.scale(1f / x, 1f / y, 1f / z);
                trustedNormals = false;
            }
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            normal.transform(x, y, z, out);
            return trustedNormals ? out : out.normalize();
        }

        public Vector3f transformPosition(float x, float y, float z, Vector3f out) {
            return pose.transformPosition(x, y, z, out);
        }

        public Pose copy() {
            Pose copy = new Pose(new Matrix4f(pose), new Matrix3f(normal));
            copy.trustedNormals = trustedNormals;
            return copy;
        }
    }
}
