/* Stand-in for Minecraft's NativeImage: an in-memory image of ARGB pixels that can be uploaded to a texture and
   written or read as PNG. */
package com.mojang.blaze3d.platform;

import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    /** Row-major ARGB pixels. */
    private int[] pixels;

    public NativeImage(int width, int height, boolean zero) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad image size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // The third argument is ignored, and the Java array always starts zeroed. In vanilla it
        // chooses between zeroed (calloc) and uninitialised (malloc) native memory.
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height) {
        this(width, height, true);
    }

    public static NativeImage read(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Not a readable image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void checkOpen() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated");
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return x + y * width;
    }

    /** ARGB. */
    public int getPixel(int x, int y) {
        checkOpen();
        return pixels[index(x, y)];
    }

    /** ARGB. */
    public void setPixel(int x, int y, int argb) {
        checkOpen();
        pixels[index(x, y)] = argb;
    }

    public int getPixelABGR(int x, int y) {
        int argb = getPixel(x, y);
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    public void setPixelABGR(int x, int y, int abgr) {
        setPixel(x, y, (abgr & 0xFF00FF00) | ((abgr >> 16) & 0xFF) | ((abgr & 0xFF) << 16));
    }

    public void fillRect(int x, int y, int width, int height, int argb) {
        for (int row = y; row < y + height; row++) {
            for (int column = x; column < x + width; column++) setPixel(column, row, argb);
        }
    }

    public void fill(int argb) {
        checkOpen();
        Arrays.fill(pixels, argb);
    }

    /** A copy of the ARGB pixels, row-major. */
    public int[] getPixels() {
        checkOpen();
        return pixels.clone();
    }

    public void copyFrom(NativeImage other) {
        checkOpen();
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image sizes differ");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    public void writeToGpuTexture(CommandEncoder encoder, GpuTexture texture) {
        checkOpen();
        if (texture.getWidth(0) < width || texture.getHeight(0) < height) {
            throw new IllegalArgumentException("Texture " + texture + " smaller than image " + width + "x" + height);
        }
        encoder.writeToTexture(texture, pixels, 0, 0, width, height);
    }

    public void writeToFile(Path path) throws IOException {
        checkOpen();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(image, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    public boolean isClosed() {
        return pixels == null;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
