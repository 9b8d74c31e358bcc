/*
 * Stand-in for Minecraft's ModelPart: one node of an entity model tree, with a pose (position in
 * pixels, rotation in radians, scale), visibility, its cubes and named children. It poses a
 * PoseStack, walks its tree for a visitor and writes its cubes' quads to a VertexConsumer.
 */
package net.minecraft.client.model.geom;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart implements Bone {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0f;
    public float yScale = 1.0f;
    public float zScale = 1.0f;
    public boolean visible = true;
    public boolean skipDraw;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    @Override
    public Map<String, ModelPart> getChildren() {
        return children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    // ---- pose ----

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    /** Puts this part back to its initial pose. */
    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public void copyFrom(ModelPart other) {
        loadPose(other.storePose());
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public void offsetPos(Vector3f offset) {
        x += offset.x();
        y += offset.y();
        z += offset.z();
    }

    public void offsetRotation(Vector3f offset) {
        xRot += offset.x();
        yRot += offset.y();
        zRot += offset.z();
    }

    public void offsetScale(Vector3f offset) {
        xScale += offset.x();
        yScale += offset.y();
        zScale += offset.z();
    }

    /** Every part of the tree, this one first, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        all.add(this);
        for (ModelPart child : children.values()) all.addAll(child.getAllParts());
        return all;
    }

    public Stream<ModelPart> getAllPartsStream() {
        return getAllParts().stream();
    }

    /** Moves to the part's pivot (pixels / 16), rotates Z, Y, X, then scales when not 1. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0f, y / 16.0f, z / 16.0f);
        if (xRot != 0.0f || yRot != 0.0f || zRot != 0.0f) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0f || yScale != 1.0f || zScale != 1.0f) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    @Override
    public void transform(PoseStack poseStack) {
        translateAndRotate(poseStack);
    }

    // ---- walking and drawing ----

    /** Calls the visitor for every cube of the tree with its posed matrix and slash path ("" for the root). */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < cubes.size(); i++) visitor.visit(pose, path, i, cubes.get(i));
        String prefix = path + "/";
        for (Map.Entry<String, ModelPart> child : children.entrySet()) {
            child.getValue().visit(poseStack, visitor, prefix + child.getKey());
        }
        poseStack.popPose();
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    /** Writes the visible tree's quads (skipDraw parts keep their children drawn). */
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) compile(poseStack.last(), buffer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    private void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (Cube cube : cubes) cube.compile(pose, buffer, light, overlay, color);
    }

    /** Receives each cube of a tree walk. */
    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    /** One textured vertex of a cube face: position in pixels and texture coordinates 0..1. */
    public record Vertex(float x, float y, float z, float u, float v) {
        public Vertex remap(float u, float v) {
            return new Vertex(x, y, z, u, v);
        }
    }

    /** One face of a cube: four vertices and its normal. */
    public record Polygon(Vertex[] vertices, Vector3f normal) {
    }

    /** A box of a model part, in pixels, with box-UV faces. */
    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        public final Polygon[] polygons;

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + w;
            this.maxY = y + h;
            this.maxZ = z + d;
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ;
            float x1 = x + w + growX, y1 = y + h + growY, z1 = z + d + growZ;
            // A mirrored cube only swaps its x bounds here, and the polygons flip their normals' x
            // but keep their vertex order. Minecraft's mirrored polygons also reverse the order of
            // their four vertices.
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            Vertex v0 = new Vertex(x0, y0, z0, 0, 0), v1 = new Vertex(x1, y0, z0, 0, 8);
            Vertex v2 = new Vertex(x1, y1, z0, 8, 8), v3 = new Vertex(x0, y1, z0, 8, 0);
            Vertex v4 = new Vertex(x0, y0, z1, 0, 0), v5 = new Vertex(x1, y0, z1, 0, 8);
            Vertex v6 = new Vertex(x1, y1, z1, 8, 8), v7 = new Vertex(x0, y1, z1, 8, 0);
            float u0 = texU, u1 = texU + d, u2 = texU + d + w, uTopStripEnd = texU + d + w + w;
            float u3 = texU + d + w + d, u4 = texU + d + w + d + w;
            float vv0 = texV, vv1 = texV + d, vv2 = texV + d + h;
            float nx = mirror ? -1 : 1;
            // This stub always builds all six faces. Minecraft's Cube takes a set of visible
            // directions and builds faces only for those.
            polygons = new Polygon[] {
                face(new Vertex[] {v5, v4, v0, v1}, u1, vv0, u2, vv1, texWidth, texHeight, new Vector3f(0, -1, 0)),
                face(new Vertex[] {v2, v3, v7, v6}, u2, vv1, uTopStripEnd, vv0, texWidth, texHeight, new Vector3f(0, 1, 0)),
                face(new Vertex[] {v0, v4, v7, v3}, u0, vv1, u1, vv2, texWidth, texHeight, new Vector3f(-nx, 0, 0)),
                face(new Vertex[] {v1, v0, v3, v2}, u1, vv1, u2, vv2, texWidth, texHeight, new Vector3f(0, 0, -1)),
                face(new Vertex[] {v5, v1, v2, v6}, u2, vv1, u3, vv2, texWidth, texHeight, new Vector3f(nx, 0, 0)),
                face(new Vertex[] {v4, v5, v6, v7}, u3, vv1, u4, vv2, texWidth, texHeight, new Vector3f(0, 0, 1)),
            };
        }

        private static Polygon face(Vertex[] v, float u0, float v0, float u1, float v1, float texW, float texH, Vector3f normal) {
            Vertex[] out = {
                v[0].remap(u1 / texW, v0 / texH),
                v[1].remap(u0 / texW, v0 / texH),
                v[2].remap(u0 / texW, v1 / texH),
                v[3].remap(u1 / texW, v1 / texH),
            };
            return new Polygon(out, normal);
        }

        /** Writes the cube's six faces as quads, posed by the matrix (positions in blocks). */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Vector3f p = new Vector3f();
            for (Polygon polygon : polygons) {
                Vector3f n = pose.transformNormal(polygon.normal().x, polygon.normal().y, polygon.normal().z, new Vector3f());
                for (Vertex vertex : polygon.vertices()) {
                    pose.transformPosition(vertex.x() / 16.0f, vertex.y() / 16.0f, vertex.z() / 16.0f, p);
                    buffer.addVertex(p.x, p.y, p.z, color, vertex.u(), vertex.v(), overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
