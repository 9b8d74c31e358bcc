/*
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's play connection on the server. Packets sent
 * to the player go to the client's sink (set by the integrated client when it joins); until then they wait.
 */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> pending = new ArrayList<>();
    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> clientSink;
    private boolean connected = true;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Sends the packet to the client: straight to its sink, or kept until one is set. */
    public void send(Packet<?> packet) {
        if (!connected) return;
        if (sent.size() >= 1024) sent.remove(0);
        sent.add(packet);
        if (clientSink != null) clientSink.accept(packet);
        else pending.add(packet);
    }

    /** Where the client receives this connection's packets; packets sent before are delivered now, in order. */
    public void setClientSink(Consumer<Packet<?>> sink) {
        this.clientSink = sink;
        if (sink != null) {
            List<Packet<?>> waiting = List.copyOf(pending);
            pending.clear();
            waiting.forEach(sink);
        }
    }

    /** The most recent packets sent to this player (up to 1024), oldest first. */
    public List<Packet<?>> sentPackets() {
        return List.copyOf(sent);
    }

    public boolean isConnected() {
        return connected;
    }

    public Component getDisconnectReason() {
        return disconnectReason;
    }

    /** Closes the connection: the server fires the Fabric DISCONNECT event and removes the player. */
    public void disconnect(Component reason) {
        if (!connected) return;
        server.handleDisconnect(this, reason);
    }

    /** Marks the connection closed without going through the player list again. */
    public void markDisconnected(Component reason) {
        connected = false;
        disconnectReason = reason;
        clientSink = null;
        pending.clear();
    }
}
