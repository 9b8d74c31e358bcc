/*
 * Stand-in for Sodium's BakedQuad mixin: makes every vanilla BakedQuad a BakedQuadView (positions,
 * UVs, white vertex colours, light emission and a face normal), as Sodium does.
 */
package net.caffeinemc.mods.sodium.mixin.core.model.quad;

import net.caffeinemc.mods.sodium.api.math.NormI8;
import net.caffeinemc.mods.sodium.client.model.quad.BakedQuadView;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(BakedQuad.class)
public abstract class BakedQuadMixin implements BakedQuadView {
    @Shadow
    public abstract Vector3fc position(int vertex);

    @Shadow
    public abstract long packedUV(int vertex);

    @Shadow
    public abstract int lightEmission();

    @Override
    public float getX(int vertex) {
        return position(vertex).x();
    }

    @Override
    public float getY(int vertex) {
        return position(vertex).y();
    }

    @Override
    public float getZ(int vertex) {
        return position(vertex).z();
    }

    @Override
    public float getTexU(int vertex) {
        return UVPair.unpackU(packedUV(vertex));
    }

    @Override
    public float getTexV(int vertex) {
        return UVPair.unpackV(packedUV(vertex));
    }

    /** Baked model quads carry no vertex colour: white. */
    @Override
    public int getColor(int vertex) {
        return 0xFFFFFFFF;
    }

    @Override
    public int getLightEmission() {
        return lightEmission();
    }

    /** The face normal, (v2 - v0) x (v3 - v1), packed; the same for every vertex of the quad. */
    @Override
    public int getAccurateNormal(int vertex) {
        Vector3f a = new Vector3f(position(2)).sub(position(0));
        Vector3f b = new Vector3f(position(3)).sub(position(1));
        Vector3f normal = a.cross(b);
        if (normal.lengthSquared() > 0f) {
            normal.normalize();
        }
        return NormI8.pack(normal.x, normal.y, normal.z);
    }
}
