/* Stand-in for Sodium's MatrixHelper: position and packed-normal transforms with JOML matrices. */
package net.caffeinemc.mods.sodium.api.math;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Applies a 4x4 matrix to positions, with translation, and a 3x3 matrix to byte-packed normals,
 * reading the matrices column-major as JOML stores them.
 */
public final class MatrixHelper {
    private MatrixHelper() {}

    public static float transformPositionX(Matrix4f m, float x, float y, float z) {
        return m.m00() * x + m.m10() * y + m.m20() * z + m.m30();
    }

    public static float transformPositionY(Matrix4f m, float x, float y, float z) {
        return m.m01() * x + m.m11() * y + m.m21() * z + m.m31();
    }

    public static float transformPositionZ(Matrix4f m, float x, float y, float z) {
        return m.m02() * x + m.m12() * y + m.m22() * z + m.m32();
    }

    /** Transforms a normal packed as three signed bytes (x, y, z in bits 0-23); renormalises unless trusted. */
    public static int transformNormal(Matrix3f m, boolean trusted, int packedNormal) {
        float x = NormI8.unpackX(packedNormal);
        float y = NormI8.unpackY(packedNormal);
        float z = NormI8.unpackZ(packedNormal);
        float nx = m.m00() * x + m.m10() * y + m.m20() * z;
        float ny = m.m01() * x + m.m11() * y + m.m21() * z;
        float nz = m.m02() * x + m.m12() * y + m.m22() * z;
        if (!trusted) {
            float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (length > 0f) {
                nx /= length;
                ny /= length;
                nz /= length;
            }
        }
        return NormI8.pack(nx, ny, nz);
    }
}
