/* Stand-in for Minecraft's QuadInstance: per-vertex colour and light plus overlay for one quad being emitted. */
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class QuadInstance {
    private final int[] colors = new int[4];
    private final int[] lightCoords = new int[4];
    private int overlayCoords;

    public QuadInstance() {
        Arrays.fill(colors, 0xFFFFFFFF);
    }

    public int getColor(int vertex) {
        return colors[vertex];
    }

    public void setColor(int vertex, int argb) {
        colors[vertex] = argb;
    }

    public void setColor(int argb) {
        Arrays.fill(colors, argb);
    }

    public int getLightCoords(int vertex) {
        return lightCoords[vertex];
    }

    public void setLightCoords(int vertex, int packedLight) {
        lightCoords[vertex] = packedLight;
    }

    public void setLightCoords(int packedLight) {
        Arrays.fill(lightCoords, packedLight);
    }

    /** The vertex's packed light with its block light raised to at least the emission (0..15). */
    public int getLightCoordsWithEmission(int vertex, int emission) {
        int packed = lightCoords[vertex];
        int block = Math.max((packed & 0xFFFF) >> 4, emission);
        int sky = (packed >>> 16 & 0xFFFF) >> 4;
        return sky << 20 | block << 4;
    }

    public int overlayCoords() {
        return overlayCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }
}
