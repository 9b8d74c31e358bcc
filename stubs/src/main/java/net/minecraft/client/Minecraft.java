/*
 * Stand-in for Minecraft's Minecraft: the client. It holds the client level and local player, the
 * open screen (gui), options, font, texture manager, particle engine, sound manager and the main
 * camera; runs tasks handed to execute() on the client thread; and ticks, joins a world, reloads
 * resources and disconnects when a driver (the stand-in game's Main or a test) asks.
 */
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static volatile Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final GameRenderer gameRenderer;
    public final Gui gui;
    public final Font font;
    public final Options options;
    public final ParticleEngine particleEngine;
    private final SoundManager soundManager;
    private final TextureManager textureManager;
    private final ItemModelResolver itemModelResolver;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final Path gameDirectory;
    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager;
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;
    private Entity cameraEntity;
    private boolean paused;
    private boolean runningTask;
    private int guiWidth = 427;
    private int guiHeight = 240;
    private int guiScale = 2;
    private double mouseX = -1;
    private double mouseY = -1;
    private long ticks;
    private List<PictureInPictureRenderer<?>> pictureInPictureRenderers;
    private SubmitNodeStorage lastPictureInPicture;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.thread = Thread.currentThread();
        instance = this;
        this.font = new Font();
        this.options = new Options();
        this.gui = new Gui(this);
        this.textureManager = new TextureManager();
        this.soundManager = new SoundManager();
        this.particleEngine = new ParticleEngine(this);
        this.itemModelResolver = new ItemModelResolver();
        this.entityRenderDispatcher = new EntityRenderDispatcher(this);
        this.gameRenderer = new GameRenderer(this);
    }

    /** The running client, or null before one was made. */
    public static Minecraft getInstance() {
        return instance;
    }

    // ---- threads and tasks ----

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the client thread (outside another task), otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread() && !runningTask) {
            runTask(task);
        } else {
            tasks.add(task);
        }
    }

    /** Runs every queued task. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) runTask(task);
    }

    private void runTask(Runnable task) {
        boolean outer = runningTask;
        runningTask = true;
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task on Client", e);
        } finally {
            runningTask = outer;
        }
    }

    // ---- accessors ----

    public Gui getGui() {
        return gui;
    }

    public Font getFont() {
        return font;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Path getGameDirectory() {
        return gameDirectory;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        // Vanilla also lets the game renderer switch post effects for the new camera entity; here
        // only the field changes.
        this.cameraEntity = entity;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getTickCount() {
        return ticks;
    }

    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }

    public int getGuiScale() {
        return guiScale;
    }

    /** Sets the GUI size (in GUI pixels) and re-lays the open screen out. */
    public void resizeGui(int width, int height, int scale) {
        this.guiWidth = width;
        this.guiHeight = height;
        this.guiScale = scale;
        gui.resize(width, height);
    }

    // ---- world ----

    /**
     * Joins the player's world: makes the client level mirroring the server level, the local player
     * standing where the server player stands, the connection, then fires ClientPlayConnectionEvents.JOIN.
     */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.singleplayerServer = server;
        this.level = new ClientLevel(this, serverPlayer.level());
        this.player = new LocalPlayer(this, level, serverPlayer);
        this.connection = new ClientPacketListener(this, level, serverPlayer);
        level.addEntity(player);
        this.cameraEntity = player;
        if (serverPlayer.connection != null) serverPlayer.connection.setClientSink(connection::receive);
        gameRenderer.mainCamera().setup(level, player, false, false, 1.0f);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking.getSender(), this);
    }

    /** The server moved the player to another level: a client level mirroring it replaces the old one (respawn). */
    private void followDimension(ServerPlayer serverPlayer) {
        ClientLevel old = level;
        this.level = new ClientLevel(this, serverPlayer.level());
        old.onEntityRemoved(player);
        level.addEntity(player);
        this.connection = new ClientPacketListener(this, level, serverPlayer);
        if (serverPlayer.connection != null) serverPlayer.connection.setClientSink(connection::receive);
        gameRenderer.mainCamera().setup(level, player, false, false, 1.0f);
    }

    /** Leaves the world: fires ClientPlayConnectionEvents.DISCONNECT, closes the screen, drops level and player. */
    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        gui.setScreen(null);
        particleEngine.clearParticles();
        if (connection.serverPlayer().connection != null) connection.serverPlayer().connection.setClientSink(null);
        if (level != null) level.disconnect();
        level = null;
        player = null;
        cameraEntity = null;
        connection = null;
        singleplayerServer = null;
    }

    /** Fires ClientLifecycleEvents.CLIENT_STOPPING. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    // ---- resources ----

    /** Reloads client resources: the particle sprite sets, then every client reload listener in registration order. */
    public void reloadResources() {
        resourceManager = ResourceManager.forPackType(PackType.CLIENT_RESOURCES);
        I18n.load(resourceManager, options.languageCode);
        particleEngine.reload(resourceManager);
        // Listeners run one after another, synchronously on the calling thread, and a throwing one
        // is logged and skipped. Vanilla reloads asynchronously, doing prepare work off the client
        // thread, and its language, particle and entity-renderer reloads are ordinary listeners
        // rather than fixed steps around this loop.
        for (var entry : ResourceLoader.get(PackType.CLIENT_RESOURCES).getReloadListeners().entrySet()) {
            PreparableReloadListener listener = entry.getValue();
            try {
                if (listener instanceof ResourceManagerReloadListener simple) {
                    simple.onResourceManagerReload(resourceManager);
                } else {
                    listener.reload(resourceManager);
                }
            } catch (RuntimeException e) {
                LOGGER.error("Reload listener {} failed", entry.getKey(), e);
            }
        }
        entityRenderDispatcher.onResourceManagerReload(resourceManager);
    }

    // ---- ticking and frames ----

    /**
     * One client tick: queued tasks, START_CLIENT_TICK, the open screen, the level and its entities,
     * the particles, then END_CLIENT_TICK.
     */
    public void tick() {
        runAllTasks();
        if (level != null && connection.serverPlayer().level() != level.serverLevel()) followDimension(connection.serverPlayer());
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        Screen screen = gui.screen();
        // Pausing here needs only a pause screen and an integrated server. Vanilla also counts a
        // pausing overlay, and it never pauses once the integrated server is opened to LAN.
        paused = screen != null && screen.isPauseScreen() && singleplayerServer != null;
        if (screen != null) screen.tick();
        if (level != null && !paused) {
            level.tickClient();
            gameRenderer.mainCamera().update(1.0f);
            particleEngine.tick();
        }
        ticks++;
        deltaTracker.advanceTick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the level through the game renderer, then the GUI; returns the GUI image. */
    public GuiGraphicsExtractor renderFrame(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
        gameRenderer.mainCamera().update(partialTick);
        gameRenderer.render(deltaTracker);
        return extractGuiFrame(partialTick);
    }

    /** Fires ClientLifecycleEvents.CLIENT_STARTED (the client finished starting). */
    public void started() {
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
    }

    /** Draws one GUI frame of the open screen into a fresh in-memory image and returns it. */
    public GuiGraphicsExtractor extractGuiFrame(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight, (int) mouseX, (int) mouseY);
        graphics.setMouse((int) mouseX, (int) mouseY, partialTick);
        Screen screen = gui.screen();
        // Only the open screen is drawn here. Vanilla also draws the in-game HUD under it when a
        // level is loaded and the HUD is not hidden.
        if (screen != null) screen.extractFrame(graphics);
        renderPicturesInPicture(graphics.guiRenderState);
        return graphics;
    }

    /** Hands each queued picture-in-picture state to the renderer made for its class; returns what they submitted. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SubmitNodeStorage renderPicturesInPicture(GuiRenderState state) {
        if (pictureInPictureRenderers == null) {
            pictureInPictureRenderers = new ArrayList<>(PictureInPictureRendererRegistry.createRenderers(this));
        }
        SubmitNodeStorage collector = new SubmitNodeStorage();
        for (PictureInPictureRenderState queued : state.picturesInPicture()) {
            for (PictureInPictureRenderer renderer : pictureInPictureRenderers) {
                // The first renderer whose state class accepts the state wins, so a subclass state
                // matches its parent's renderer. Vanilla looks the renderer up by the state's
                // exact class and draws into an offscreen texture instead of collecting
                // submissions.
                if (renderer.getRenderStateClass().isInstance(queued)) {
                    renderer.prepare(queued, collector, guiScale);
                    break;
                }
            }
        }
        lastPictureInPicture = collector;
        return collector;
    }

    /** What the picture-in-picture renderers submitted in the last GUI frame. */
    public SubmitNodeStorage lastPictureInPicture() {
        return lastPictureInPicture;
    }

    // ---- input (as the window would deliver it, in GUI coordinates) ----

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen != null) screen.mouseMoved(x, y);
    }

    public boolean pressMouse(double x, double y, int button, int modifiers) {
        moveMouse(x, y);
        Screen screen = gui.screen();
        // The double-click flag is always false here; vanilla's mouse handler sets it when the
        // same button is pressed again quickly.
        return screen != null && screen.mouseClicked(new MouseButtonEvent(x, y, button, modifiers), false);
    }

    public boolean dragMouse(double x, double y, int button, int modifiers) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        return screen != null && screen.mouseDragged(new MouseButtonEvent(x, y, button, modifiers), dx, dy);
    }

    public boolean releaseMouse(double x, double y, int button, int modifiers) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        return screen != null && screen.mouseReleased(new MouseButtonEvent(x, y, button, modifiers));
    }

    public boolean scrollMouse(double x, double y, double scrollX, double scrollY) {
        Screen screen = gui.screen();
        return screen != null && screen.mouseScrolled(x, y, scrollX, scrollY);
    }

    public boolean pressKey(int key, int modifiers) {
        Screen screen = gui.screen();
        // The scancode is always 0 here, whereas vanilla passes the one the window reports.
        return screen != null && screen.keyPressed(new KeyEvent(key, 0, modifiers));
    }

    public boolean typeText(String text) {
        Screen screen = gui.screen();
        if (screen == null) return false;
        boolean any = false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            any |= screen.charTyped(new CharacterEvent(cp, 0));
        }
        return any;
    }
}
