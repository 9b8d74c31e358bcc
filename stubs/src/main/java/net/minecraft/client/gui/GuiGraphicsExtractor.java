/*
 * Stand-in for Minecraft's GuiGraphicsExtractor: the GUI draw context of one frame. Here it rasterises
 * fills, gradients, sprites and texture blits straight into an in-memory ARGB image (text is drawn as
 * one box per glyph) that can be read back or written as PNG, and it logs every call.
 */
package net.minecraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.renderpearl.api.textures.GpuTexture;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** Sprites and textures read from the class path, by id (null when missing). */
    private static final Map<Identifier, Image> FILE_IMAGES = new HashMap<>();
    private static final Map<Identifier, SpriteInfo> SPRITES = new HashMap<>();

    private final int width;
    private final int height;
    private final int[] pixels;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final ScissorStack scissorStack = new ScissorStack();
    private final List<String> log = new ArrayList<>();
    private int mouseX;
    private int mouseY;
    private float partialTick;
    private Tooltip pendingTooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        this(width, height, -1, -1);
    }

    public GuiGraphicsExtractor(int width, int height, int mouseX, int mouseY) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    public float partialTick() {
        return partialTick;
    }

    public void setMouse(int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.partialTick = partialTick;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** What was drawn this frame, one line per call (e.g. "sprite ns:path 0 0 18 18"). */
    public List<String> drawLog() {
        return log;
    }

    // ---- fills ----

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        log.add("fill " + x0 + " " + y0 + " " + x1 + " " + y1 + " " + Integer.toHexString(argb));
        rect(x0, y0, x1, y1, (px, py, u, v) -> argb);
    }

    public void fill(GuiPipeline pipeline, int x0, int y0, int x1, int y1, int argb) {
        // The pipeline is ignored, as in blitSprite and both blit methods: every pixel is blended
        // the same way. Vanilla's pipeline picks the shader and blend mode.
        fill(x0, y0, x1, y1, argb);
    }

    public void hLine(int x0, int x1, int y, int argb) {
        if (x1 < x0) { int t = x0; x0 = x1; x1 = t; }
        fill(x0, y, x1 + 1, y + 1, argb);
    }

    public void vLine(int x, int y0, int y1, int argb) {
        if (y1 < y0) { int t = y0; y0 = y1; y1 = t; }
        fill(x, y0 + 1, x + 1, y1, argb);
    }

    public void outline(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + 1, argb);
        fill(x, y + h - 1, x + w, y + h, argb);
        fill(x, y + 1, x + 1, y + h - 1, argb);
        fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Vertical gradient from topArgb at y0 to bottomArgb at y1. */
    public void fillGradient(int x0, int y0, int x1, int y1, int topArgb, int bottomArgb) {
        log.add("gradient " + x0 + " " + y0 + " " + x1 + " " + y1);
        rect(x0, y0, x1, y1, (px, py, u, v) -> lerpColor(topArgb, bottomArgb, v));
    }

    // ---- sprites and textures ----

    /** Draws a GUI sprite (assets/ns/textures/gui/sprites/path.png), stretched, tiled or nine-sliced to w×h. */
    public void blitSprite(GuiPipeline pipeline, Identifier sprite, int x, int y, int w, int h) {
        blitSprite(pipeline, sprite, x, y, w, h, -1);
    }

    public void blitSprite(GuiPipeline pipeline, Identifier sprite, int x, int y, int w, int h, int tint) {
        log.add("sprite " + sprite + " " + x + " " + y + " " + w + " " + h);
        if (w <= 0 || h <= 0) return;
        SpriteInfo info = sprite(sprite);
        Image img = info.image;
        rect(x, y, x + w, y + h, (px, py, u, v) -> {
            int lx = px - x, ly = py - y;
            int sx, sy;
            if (info.nineSlice) {
                // Edges and centre are stretched here, whereas vanilla tiles the edge strips and
                // the centre of a nine-slice sprite at their source size.
                sx = slice(lx, w, img.width, info.left, info.right);
                sy = slice(ly, h, img.height, info.top, info.bottom);
            } else if (info.tile) {
                sx = Math.floorMod(lx, img.width);
                sy = Math.floorMod(ly, img.height);
            } else {
                sx = Math.min(img.width - 1, lx * img.width / w);
                sy = Math.min(img.height - 1, ly * img.height / h);
            }
            return multiply(img.get(sx, sy), tint);
        });
    }

    /** Samples region (u, v, uW, vH) of a texture that is texW×texH in size into w×h at (x, y). */
    public void blit(GuiPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, w, h, uWidth, vHeight, textureWidth, textureHeight, -1);
    }

    public void blit(GuiPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int tint) {
        log.add("blit " + texture + " " + x + " " + y + " " + w + " " + h);
        if (w <= 0 || h <= 0) return;
        Image img = texture(texture);
        rect(x, y, x + w, y + h, (px, py, fu, fv) -> {
            float tu = (u + (px - x + 0.5f) * uWidth / (float) w) / textureWidth;
            float tv = (v + (py - y + 0.5f) * vHeight / (float) h) / textureHeight;
            int sx = Math.floorMod((int) Math.floor(tu * img.width), img.width);
            int sy = Math.floorMod((int) Math.floor(tv * img.height), img.height);
            return multiply(img.get(sx, sy), tint);
        });
    }

    public void blit(GuiPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, textureWidth, textureHeight);
    }

    // ---- text (one box per glyph) ----

    /** Draws text as one box per visible glyph; returns the x after the text. */
    public int text(Font font, String text, int x, int y, int argb, boolean shadow) {
        log.add("text \"" + text + "\" " + x + " " + y);
        if (text == null) return x;
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isWhitespace(cp)) {
                if (shadow) glyph(cx + 1, y + 1, shadowColor(argb));
                glyph(cx, y, argb);
            }
            cx += Font.GLYPH_ADVANCE;
        }
        return cx;
    }

    public int text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return text(font, text == null ? "" : text.getString(), x, y, argb, shadow);
    }

    public int text(Font font, Component text, int x, int y, int argb) {
        return text(font, text, x, y, argb, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int lineWidth, int argb, boolean shadow) {
        int ly = y;
        for (String line : font.split(text.getString(), lineWidth)) {
            text(font, line, x, ly, argb, shadow);
            ly += font.lineHeight;
        }
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int lineWidth, int argb) {
        textWithWordWrap(font, text, x, y, lineWidth, argb, true);
    }

    private void glyph(int x, int y, int argb) {
        rect(x, y + 1, x + 5, y + 8, (px, py, u, v) -> argb);
    }

    private static int shadowColor(int argb) {
        return (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
    }

    // ---- items ----

    /** Draws an item stack's icon in a 16×16 slot. */
    public void item(ItemStack stack, int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        extractItem(mc == null ? null : mc.player, mc == null ? null : mc.level, stack, x, y, 0);
    }

    /** The one place item icons are drawn: a placeholder box for the stack. */
    private void extractItem(LivingEntity owner, Level level, ItemStack stack, int x, int y, int seed) {
        if (stack == null || stack.isEmpty()) return;
        log.add("item " + stack + " " + x + " " + y);
        // Vanilla resolves the stack's item model and draws it. Here every non-empty stack gives
        // the same grey square, so stacks differ only in the draw log, not in the image.
        rect(x + 1, y + 1, x + 15, y + 15, (px, py, u, v) -> 0xFF8B8B8B);
    }

    // ---- tooltips ----

    public void setTooltipForNextFrame(Tooltip tooltip, int x, int y) {
        pendingTooltip = tooltip;
        tooltipX = x;
        tooltipY = y;
    }

    public Tooltip pendingTooltip() {
        return pendingTooltip;
    }

    /** Draws what was deferred to the end of the frame: the tooltip box and its text. */
    public void extractDeferredElements(Font font) {
        if (pendingTooltip == null) return;
        Component message = pendingTooltip.getMessage();
        int w = font.width(message) + 6;
        // The box is only pushed left to fit inside the right edge. Vanilla's default positioner
        // instead flips it to the left of the cursor and also keeps it above the bottom edge, and
        // it draws wrapped, possibly multi-line text on the tooltip background sprite rather than
        // one line on a plain fill.
        int x = Math.min(tooltipX + 12, Math.max(0, width - w));
        int y = Math.max(0, tooltipY - 12);
        fill(x, y, x + w, y + 14, 0xF0100010);
        text(font, message, x + 3, y + 3, 0xFFFFFFFF, true);
        log.add("tooltip \"" + message.getString() + "\"");
        pendingTooltip = null;
    }

    // ---- reading back ----

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public int[] pixels() {
        return pixels;
    }

    public void writePng(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        ImageIO.write(image, "png", path.toFile());
    }

    // ---- rasterising ----

    private interface Shader {
        int color(int px, int py, float u, float v);
    }

    /** Fills the rectangle after the pose, clipped by the scissor, blending each shaded pixel. */
    private void rect(int x0, int y0, int x1, int y1, Shader shader) {
        if (x1 < x0) { int t = x0; x0 = x1; x1 = t; }
        if (y1 < y0) { int t = y0; y0 = y1; y1 = t; }
        if (x0 == x1 || y0 == y1) return;
        // Only two corners pass through the pose, so a rotated or skewed pose fills the
        // axis-aligned box around them. Vanilla transforms all four vertices and draws the true
        // quad.
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        int sx0 = Math.round(Math.min(a.x, b.x)), sx1 = Math.round(Math.max(a.x, b.x));
        int sy0 = Math.round(Math.min(a.y, b.y)), sy1 = Math.round(Math.max(a.y, b.y));
        ScreenRectangle clip = scissorStack.peek();
        int cx0 = Math.max(0, sx0), cy0 = Math.max(0, sy0);
        int cx1 = Math.min(width, sx1), cy1 = Math.min(height, sy1);
        if (clip != null) {
            cx0 = Math.max(cx0, clip.left());
            cy0 = Math.max(cy0, clip.top());
            cx1 = Math.min(cx1, clip.right());
            cy1 = Math.min(cy1, clip.bottom());
        }
        float spanX = sx1 - sx0, spanY = sy1 - sy0;
        for (int py = cy0; py < cy1; py++) {
            for (int px = cx0; px < cx1; px++) {
                // Shade in the caller's (unposed) coordinates.
                int lx = x0 + (int) ((px - sx0) * (x1 - x0) / spanX);
                int ly = y0 + (int) ((py - sy0) * (y1 - y0) / spanY);
                float u = (px - sx0 + 0.5f) / spanX;
                float v = (py - sy0 + 0.5f) / spanY;
                blend(px, py, shader.color(lx, ly, u, v));
            }
        }
    }

    private void blend(int x, int y, int src) {
        int sa = src >>> 24;
        if (sa == 0) return;
        int i = y * width + x;
        if (sa == 255) {
            pixels[i] = src;
            return;
        }
        int dst = pixels[i];
        int da = dst >>> 24;
        int outA = sa + da * (255 - sa) / 255;
        if (outA == 0) {
            pixels[i] = 0;
            return;
        }
        int r = channel(src >> 16, dst >> 16, sa, da, outA);
        int g = channel(src >> 8, dst >> 8, sa, da, outA);
        int b = channel(src, dst, sa, da, outA);
        pixels[i] = outA << 24 | r << 16 | g << 8 | b;
    }

    private static int channel(int s, int d, int sa, int da, int outA) {
        s &= 0xFF;
        d &= 0xFF;
        return Math.min(255, (s * sa + d * da * (255 - sa) / 255) / outA);
    }

    private static int lerpColor(int from, int to, float t) {
        int a = lerp(from >>> 24, to >>> 24, t);
        int r = lerp(from >> 16 & 0xFF, to >> 16 & 0xFF, t);
        int g = lerp(from >> 8 & 0xFF, to >> 8 & 0xFF, t);
        int b = lerp(from & 0xFF, to & 0xFF, t);
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int lerp(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    private static int multiply(int argb, int tint) {
        if (tint == -1) return argb;
        int a = (argb >>> 24) * (tint >>> 24) / 255;
        int r = (argb >> 16 & 0xFF) * (tint >> 16 & 0xFF) / 255;
        int g = (argb >> 8 & 0xFF) * (tint >> 8 & 0xFF) / 255;
        int b = (argb & 0xFF) * (tint & 0xFF) / 255;
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Maps a destination offset to a source offset for nine-slice scaling (edges kept, centre stretched). */
    private static int slice(int d, int dest, int src, int before, int after) {
        if (d < before) return Math.min(d, src - 1);
        if (d >= dest - after) return Math.max(0, src - (dest - d));
        int centreSrc = Math.max(1, src - before - after);
        int centreDest = Math.max(1, dest - before - after);
        return Math.min(src - 1, before + (d - before) * centreSrc / centreDest);
    }

    // ---- image sources ----

    /** An ARGB image. */
    public record Image(int width, int height, int[] argb) {
        int get(int x, int y) {
            return argb[y * width + x];
        }
    }

    private record SpriteInfo(Image image, boolean tile, boolean nineSlice, int left, int top, int right, int bottom) {
    }

    /** The missing-texture image: magenta and black squares. */
    private static final Image MISSING = missing();

    private static Image missing() {
        int[] px = new int[16 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) px[y * 16 + x] = ((x < 8) == (y < 8)) ? 0xFFF800F8 : 0xFF000000;
        }
        return new Image(16, 16, px);
    }

    private static SpriteInfo sprite(Identifier id) {
        synchronized (SPRITES) {
            return SPRITES.computeIfAbsent(id, GuiGraphicsExtractor::loadSprite);
        }
    }

    private static SpriteInfo loadSprite(Identifier id) {
        String base = "assets/" + id.getNamespace() + "/textures/gui/sprites/" + id.getPath() + ".png";
        Image image = readPng(base);
        if (image == null) return new SpriteInfo(MISSING, false, false, 0, 0, 0, 0);
        boolean tile = false, nine = false;
        int l = 0, t = 0, r = 0, b = 0;
        try (InputStream in = open(base + ".mcmeta")) {
            if (in != null) {
                JsonObject meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject scaling = meta.has("gui") ? meta.getAsJsonObject("gui").getAsJsonObject("scaling") : null;
                if (scaling != null) {
                    String type = scaling.get("type").getAsString();
                    tile = type.equals("tile");
                    nine = type.equals("nine_slice");
                    if (nine) {
                        JsonElement border = scaling.get("border");
                        if (border.isJsonPrimitive()) {
                            l = t = r = b = border.getAsInt();
                        } else {
                            JsonObject o = border.getAsJsonObject();
                            l = o.get("left").getAsInt();
                            t = o.get("top").getAsInt();
                            r = o.get("right").getAsInt();
                            b = o.get("bottom").getAsInt();
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // A broken .mcmeta leaves the sprite stretched.
        }
        return new SpriteInfo(image, tile, nine, l, t, r, b);
    }

    /** A texture's pixels: from the texture manager's GPU texture when uploaded, else the PNG on the class path. */
    private static Image texture(Identifier id) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                var texture = mc.getTextureManager().getTexture(id);
                GpuTexture gpu = texture == null || texture.getTextureView() == null ? null : texture.getTextureView().texture();
                if (gpu != null && gpu.pixels != null) {
                    int w = gpu.getWidth(0), h = gpu.getHeight(0);
                    int[] px = new int[w * h];
                    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) px[y * w + x] = gpu.getPixel(x, y);
                    return new Image(w, h, px);
                }
            }
        } catch (RuntimeException ignored) {
            // Fall back to the file below.
        }
        synchronized (FILE_IMAGES) {
            Image img = FILE_IMAGES.computeIfAbsent(id, key -> readPng("assets/" + key.getNamespace() + "/" + key.getPath()));
            return img == null ? MISSING : img;
        }
    }

    private static InputStream open(String resource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GuiGraphicsExtractor.class.getClassLoader();
        return loader.getResourceAsStream(resource);
    }

    private static Image readPng(String resource) {
        try (InputStream in = open(resource)) {
            if (in == null) return null;
            BufferedImage img = ImageIO.read(in);
            if (img == null) return null;
            int w = img.getWidth(), h = img.getHeight();
            return new Image(w, h, img.getRGB(0, 0, w, h, null, 0, w));
        } catch (IOException e) {
            return null;
        }
    }

    /** The stack of scissor rectangles; each push is intersected with the one below. */
    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(ScreenRectangle rect) {
            ScreenRectangle top = stack.peekLast();
            ScreenRectangle next = top == null ? rect : top.intersection(rect);
            if (next == null) next = ScreenRectangle.empty();
            stack.addLast(next);
            return next;
        }

        public ScreenRectangle pop() {
            if (stack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
            stack.removeLast();
            return stack.peekLast();
        }

        public ScreenRectangle peek() {
            return stack.peekLast();
        }

        public boolean containsPoint(int x, int y) {
            ScreenRectangle top = stack.peekLast();
            return top == null || top.containsPoint(x, y);
        }
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle rect = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose);
        scissorStack.push(rect);
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        return scissorStack.containsPoint(x, y);
    }
}
