/*
 * Encodes one baked quad as four entity vertices in a stack-allocated scratch block and hands them
 * to Sodium's writer in a single push. write reads the pose matrices once and allocates the block.
 * It then has writeVertex fill each 36-byte vertex with transformed position, colour, UV, overlay,
 * light and normal.
 */
package dev.elnedor.journeyclient.core.compat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import net.caffeinemc.mods.sodium.api.math.MatrixHelper;
import net.caffeinemc.mods.sodium.api.util.ColorARGB;
import net.caffeinemc.mods.sodium.api.util.ColorMixer;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.common.EntityVertex;
import net.caffeinemc.mods.sodium.client.model.quad.BakedQuadView;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryStack;

/** Writes a baked quad's four vertices straight through Sodium's vertex buffer writer. */
public final class SodiumQuadEncoder {
    /**
     * Static helpers only; never instantiated.
     */
    private SodiumQuadEncoder() {}

    public static void write(VertexBufferWriter writer, PoseStack.Pose pose,
            BakedQuad baked, BakedQuadView quad, QuadInstance instance,
            boolean multiplyColor, boolean trustedNormals) {
        Matrix3f normal = pose.normal();
        Matrix4f transform = pose.pose();
        // The scratch memory is released when this try block exits, so the push must happen inside
        // it.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Four entity vertices of 36 bytes each.
            long buffer = stack.nmalloc(4 * EntityVertex.STRIDE);
            // Vertex i starts at buffer + i * 36, giving 0, 36, 72 and 108. The index also selects
            // that vertex's light, colour and normal.
            writeVertex(buffer, transform, normal, quad, instance, 0, baked.position0(), baked.packedUV0(), multiplyColor, trustedNormals);
            writeVertex(buffer + EntityVertex.STRIDE, transform, normal, quad, instance, 1, baked.position1(), baked.packedUV1(), multiplyColor, trustedNormals);
            writeVertex(buffer + 2L * EntityVertex.STRIDE, transform, normal, quad, instance, 2, baked.position2(), baked.packedUV2(), multiplyColor, trustedNormals);
            writeVertex(buffer + 3L * EntityVertex.STRIDE, transform, normal, quad, instance, 3, baked.position3(), baked.packedUV3(), multiplyColor, trustedNormals);
            // The count of 4 and EntityVertex.FORMAT must match the four slots just written.
            writer.push(stack, buffer, 4, EntityVertex.FORMAT);
        }
    }

    private static void writeVertex(long buffer, Matrix4f transform, Matrix3f normal,
            BakedQuadView quad, QuadInstance instance, int index, Vector3fc position,
            long uv, boolean multiplyColor, boolean trustedNormals) {
        float x = position.x();
        float y = position.y();
        float z = position.z();
        // The light value combines the instance's per-vertex light with the quad's own emission.
        int light = instance.getLightCoordsWithEmission(index, quad.getLightEmission());
        int color = instance.getColor(index);
        // With multiplyColor, the instance colour is multiplied per channel by the quad's
        // per-vertex colour; otherwise only the instance colour is used.
        if (multiplyColor) color = ColorMixer.mulComponentWise(color, quad.getColor(index));
        // Converts the packed ARGB colour into the ABGR order the vertex is written with.
        int abgr = ColorARGB.toABGR(color);
        // The normal is transformed by the pose's normal matrix, with trustedNormals passed
        // straight to Sodium's helper.
        int transformedNormal = MatrixHelper.transformNormal(normal, trustedNormals,
                quad.getAccurateNormal(index));
        // Each coordinate is computed separately from the full 4x4 pose matrix applied to the
        // untransformed x, y and z.
        float transformedX = MatrixHelper.transformPositionX(transform, x, y, z);
        float transformedY = MatrixHelper.transformPositionY(transform, x, y, z);
        float transformedZ = MatrixHelper.transformPositionZ(transform, x, y, z);
        // The UV pair arrives packed in one long and is split into two floats here.
        EntityVertex.write(buffer, transformedX, transformedY, transformedZ, abgr, UVPair.unpackU(uv), UVPair.unpackV(uv),
                instance.overlayCoords(), light, transformedNormal);
    }
}
