/*
 * Stand-in for Minecraft's client main: makes the client, starts the integrated server on
 * <gameDir>/saves/world, reloads client resources, joins as "Player", then reads console commands
 * from standard input, one a line: each runs through the server's command dispatcher, then the
 * server and the client tick once and the client draws one frame. At the end of the input it
 * disconnects, stops and returns.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Main");

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Session session = open(gameDirectory(args));
        Minecraft minecraft = session.minecraft();
        MinecraftServer server = session.server();
        LOGGER.info("Joined the world as {}; reading commands from standard input", "Player");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.strip();
                if (command.startsWith("/")) command = command.substring(1);
                if (!command.isEmpty() && !command.startsWith("#")) server.runCommand(command);
                server.tick();
                minecraft.tick();
                minecraft.renderFrame(1.0f);
            }
        } finally {
            minecraft.disconnect();
            server.stop();
            minecraft.stop();
        }
    }

    /** A client joined to its integrated server. */
    public record Session(Minecraft minecraft, MinecraftServer server) {
    }

    /**
     * Makes the client, starts the integrated server on {@code <gameDir>/saves/world}, reloads client
     * resources and joins as "Player": the start that the console loop and test drivers share.
     */
    public static Session open(Path gameDir) {
        Minecraft minecraft = new Minecraft(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        server.start();
        minecraft.reloadResources();
        minecraft.started();
        ServerPlayer serverPlayer = server.joinPlayer("Player");
        minecraft.joinWorld(server, serverPlayer);
        return new Session(minecraft, server);
    }

    /** The game directory: --gameDir, else the journeyclient.gameDir property, else "run". */
    static Path gameDirectory(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) return Paths.get(args[i + 1]);
        }
        return Paths.get(System.getProperty("journeyclient.gameDir", "run"));
    }
}
