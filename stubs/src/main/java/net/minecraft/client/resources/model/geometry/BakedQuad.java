/* Stand-in for Minecraft's BakedQuad: one baked model face, four positions with packed UVs, tint and light emission. */
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

public class BakedQuad {
    private final Vector3fc position0;
    private final Vector3fc position1;
    private final Vector3fc position2;
    private final Vector3fc position3;
    private final long packedUV0;
    private final long packedUV1;
    private final long packedUV2;
    private final long packedUV3;
    private final int tintIndex;
    private final int lightEmission;
    private final boolean shade;

    public BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
            long packedUV0, long packedUV1, long packedUV2, long packedUV3, int tintIndex, int lightEmission, boolean shade) {
        this.position0 = position0;
        this.position1 = position1;
        this.position2 = position2;
        this.position3 = position3;
        this.packedUV0 = packedUV0;
        this.packedUV1 = packedUV1;
        this.packedUV2 = packedUV2;
        this.packedUV3 = packedUV3;
        this.tintIndex = tintIndex;
        this.lightEmission = lightEmission;
        this.shade = shade;
    }

    public Vector3fc position0() {
        return position0;
    }

    public Vector3fc position1() {
        return position1;
    }

    public Vector3fc position2() {
        return position2;
    }

    public Vector3fc position3() {
        return position3;
    }

    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public long packedUV0() {
        return packedUV0;
    }

    public long packedUV1() {
        return packedUV1;
    }

    public long packedUV2() {
        return packedUV2;
    }

    public long packedUV3() {
        return packedUV3;
    }

    public long packedUV(int vertex) {
        return switch (vertex) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(vertex);
        };
    }

    public int tintIndex() {
        return tintIndex;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int lightEmission() {
        return lightEmission;
    }

    public boolean shade() {
        return shade;
    }
}
