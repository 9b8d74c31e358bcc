/*
 * Stand-in for Minecraft's MinecraftServer: the integrated server. It owns the world folder, the overworld
 * ServerLevel, the player list and the command dispatcher; start/tick/stop fire the Fabric lifecycle and tick
 * events, joinPlayer connects a player (Fabric JOIN), runCommand runs a console line with operator rights.
 */
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandPermissionLevels;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorage;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private static volatile MinecraftServer current;

    private final Path worldDir;
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final Map<String, Integer> operators = new HashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleLog = new ArrayList<>();
    private final RegistryAccess registryAccess = RegistryAccess.fromBuiltIn();
    private final RecipeManager recipeManager = new RecipeManager();
    private Commands commands;
    private Thread serverThread;
    private int tickCount;
    private int spawnProtectionRadius;
    private boolean running;
    private PrintStream out = System.out;

    public MinecraftServer(Path worldDir) {
        Bootstrap.bootStrap();
        this.worldDir = worldDir;
    }

    /** The running server, or null when none is running. */
    public static MinecraftServer current() {
        return current;
    }

    // ---- lifecycle ------------------------------------------------------------------------------

    /**
     * Starts the server on the calling thread: SERVER_STARTING, the world folder and the overworld (with the
     * entities saved in it), the command dispatcher with every mod's commands, then SERVER_STARTED.
     */
    public void start() {
        serverThread = Thread.currentThread();
        current = this;
        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        try {
            Files.createDirectories(worldDir);
            Files.createDirectories(getWorldPath(LevelResource.DATA));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the world folder " + worldDir, e);
        }
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, Level.overworldType(), gameRules);
        levels.put(Level.OVERWORLD, overworld);
        LevelStorage.loadEntities(overworld, getWorldPath(LevelResource.ROOT));
        loadRecipes();
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registryAccess));
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), CommandBuildContext.simple(registryAccess),
            Commands.CommandSelection.INTEGRATED);
        LOGGER.info("Started the integrated server in {}", worldDir);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Reads every data/<namespace>/recipe/*.json on the class path into the recipe manager. */
    private void loadRecipes() {
        ResourceManager resources = new ClasspathResourceManager(PackType.SERVER_DATA);
        Map<Identifier, JsonElement> documents = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            Identifier file = entry.getKey();
            String path = file.getPath().substring("recipe/".length(), file.getPath().length() - ".json".length());
            try (Reader reader = new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8)) {
                documents.put(Identifier.fromNamespaceAndPath(file.getNamespace(), path), JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Cannot read recipe {}", file, e);
            }
        }
        recipeManager.load(documents);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** One tick: START_SERVER_TICK, queued tasks, every level, END_SERVER_TICK. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        runAllTasks();
        for (ServerLevel level : levels.values()) level.tick();
        runAllTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** SERVER_STOPPING, disconnects every player, saves the world, then SERVER_STOPPED. */
    public void stop() {
        if (!running) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runAllTasks();
        playerList.removeAll();
        saveEverything(false, true, true);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        if (current == this) current = null;
        LOGGER.info("Stopped the integrated server");
    }

    /** Writes each level's entities to the world folder, then AFTER_SAVE. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : levels.values()) LevelStorage.saveEntities(level, getWorldPath(LevelResource.ROOT));
        ServerLifecycleEvents.AFTER_SAVE.invoker().onAfterSave(this, flush, force);
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    // ---- players --------------------------------------------------------------------------------

    /** Connects a player with the name (offline uuid) in the overworld, then fires ServerPlayConnectionEvents.JOIN. */
    public ServerPlayer joinPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(uuid, name));
        ServerGamePacketListenerImpl connection = playerList.placeNewPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ServerPlayNetworking.getSender(player), this);
        return player;
    }

    /** A player leaves: ServerPlayConnectionEvents.DISCONNECT, then it is removed from its level and the list. */
    public void handleDisconnect(ServerGamePacketListenerImpl connection, Component reason) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        playerList.remove(connection.player);
        connection.markDisconnected(reason);
    }

    public void disconnectPlayer(ServerPlayer player) {
        if (player.connection != null) player.connection.disconnect(Component.translatable("multiplayer.disconnect.generic"));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    /** The permission level of the profile: its operator level, 0 for others. */
    public int getProfilePermissions(GameProfile profile) {
        return operators.getOrDefault(profile.name().toLowerCase(java.util.Locale.ROOT), 0);
    }

    public void setOperator(String name, int level) {
        if (level <= 0) operators.remove(name.toLowerCase(java.util.Locale.ROOT));
        else operators.put(name.toLowerCase(java.util.Locale.ROOT), level);
    }

    public int getSpawnProtectionRadius() {
        return spawnProtectionRadius;
    }

    public void setSpawnProtectionRadius(int radius) {
        this.spawnProtectionRadius = radius;
    }

    /** Whether the position is protected around the spawn from the player (operators are never blocked). */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        if (level.dimension() != Level.OVERWORLD || spawnProtectionRadius <= 0) return false;
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.getPermissionLevel() >= CommandPermissionLevels.LEVEL_GAMEMASTERS) return false;
        BlockPos spawn = level.getRespawnPosition();
        int dx = Math.abs(pos.getX() - spawn.getX());
        int dz = Math.abs(pos.getZ() - spawn.getZ());
        return Math.max(dx, dz) <= spawnProtectionRadius;
    }

    // ---- commands -------------------------------------------------------------------------------

    public Commands getCommands() {
        return commands;
    }

    /** Where console output goes; standard output unless changed. */
    public void setOutput(PrintStream out) {
        this.out = out;
    }

    /**
     * Runs a console line through the dispatcher with permission level 4, as the first joined player when there is
     * one (so player commands work), else as the server. Feedback is printed to the output. Returns the result (0 on
     * failure).
     */
    public int runCommand(String command) {
        CommandSource console = message -> out.println(message.getString());
        List<ServerPlayer> players = playerList.getPlayers();
        CommandSourceStack source = players.isEmpty()
            ? createCommandSourceStack().withSource(console)
            : players.get(0).createCommandSourceStack().withSource(console).withPermission(CommandPermissionLevels.LEVEL_OWNERS);
        String line = command.strip();
        if (line.isEmpty()) return 0;
        return commands.performPrefixedCommand(source, line);
    }

    /** The server console as a command source, with permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        CommandSource log = this::sendSystemMessage;
        return new CommandSourceStack(log, overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getRespawnPosition()),
            overworld, CommandPermissionLevels.LEVEL_OWNERS, "Server", Component.literal("Server"), this, null);
    }

    /** A message to the server console (logged and kept). */
    public void sendSystemMessage(Component message) {
        consoleLog.add(message);
        LOGGER.info(message.getString());
    }

    public List<Component> consoleLog() {
        return List.copyOf(consoleLog);
    }

    // ---- world ----------------------------------------------------------------------------------

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** The level of the dimension, made (with the given dimension type) if the server has none yet. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, Holder<DimensionType> type) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, type, gameRules));
    }

    public Collection<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    public Path getWorldDir() {
        return worldDir;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    // ---- tasks ----------------------------------------------------------------------------------

    public boolean isSameThread() {
        return serverThread == null || Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, or queues it for the next tick from another thread. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void submit(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
