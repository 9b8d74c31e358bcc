/* Stand-in for Sodium's ModelQuadView: per-vertex read access to a quad. */
package net.caffeinemc.mods.sodium.client.model.quad;

public interface ModelQuadView {
    float getX(int vertex);

    float getY(int vertex);

    float getZ(int vertex);

    float getTexU(int vertex);

    float getTexV(int vertex);

    int getColor(int vertex);
}
