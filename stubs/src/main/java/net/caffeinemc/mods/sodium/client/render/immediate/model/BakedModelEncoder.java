/* Stand-in for Sodium's BakedModelEncoder: encodes a quad's four vertices for a vertex buffer writer. */
package net.caffeinemc.mods.sodium.client.render.immediate.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import net.caffeinemc.mods.sodium.api.math.MatrixHelper;
import net.caffeinemc.mods.sodium.api.util.ColorARGB;
import net.caffeinemc.mods.sodium.api.util.ColorMixer;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.common.EntityVertex;
import net.caffeinemc.mods.sodium.client.model.quad.BakedQuadView;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;

public final class BakedModelEncoder {
    /** Whether the quad's own vertex colours tint the instance colour (system property, default true). */
    private static final boolean USE_COLOR_MULTIPLICATION =
            Boolean.parseBoolean(System.getProperty("sodium.useColorMultiplication", "true"));

    private BakedModelEncoder() {}

    public static boolean useColorMultiplication() {
        return USE_COLOR_MULTIPLICATION;
    }

    /** Writes the quad vertex by vertex: one push per vertex. */
    public static void writeQuadVertices(VertexBufferWriter writer, PoseStack.Pose pose, BakedQuadView quad,
            QuadInstance instance) {
        Matrix4f matrix = pose.pose();
        Matrix3f normalMatrix = pose.normal();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Room for one vertex only, unlike Sodium, which allocates four strides and pushes the
            // whole quad in one count-4 call, so here each vertex must be pushed before the next
            // overwrites this buffer.
            long buffer = stack.nmalloc(EntityVertex.STRIDE);
            for (int i = 0; i < 4; i++) {
                float x = quad.getX(i);
                float y = quad.getY(i);
                float z = quad.getZ(i);
                int color = instance.getColor(i);
                if (USE_COLOR_MULTIPLICATION) {
                    color = ColorMixer.mulComponentWise(color, quad.getColor(i));
                }
                int light = instance.getLightCoordsWithEmission(i, quad.getLightEmission());
                int normal = MatrixHelper.transformNormal(normalMatrix, false, quad.getAccurateNormal(i));
                EntityVertex.write(buffer,
                        MatrixHelper.transformPositionX(matrix, x, y, z),
                        MatrixHelper.transformPositionY(matrix, x, y, z),
                        MatrixHelper.transformPositionZ(matrix, x, y, z),
                        ColorARGB.toABGR(color), quad.getTexU(i), quad.getTexV(i),
                        instance.overlayCoords(), light, normal);
                writer.push(stack, buffer, 1, EntityVertex.FORMAT);
            }
        }
    }
}
