/* Stand-in for Sodium's BakedQuadView: the quad view Sodium adds to baked quads. */
package net.caffeinemc.mods.sodium.client.model.quad;

public interface BakedQuadView extends ModelQuadView {
    int getLightEmission();

    @Override
    int getColor(int vertex);

    /** Packed normal of a vertex (signed bytes x, y, z; see NormI8). */
    int getAccurateNormal(int vertex);
}
