/*
 * Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers and sending to the
 * server. A sent payload goes through its serverbound codec (with its size limit) and reaches the
 * server receiver with the server's player for the local player.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Handles a payload type on the client; returns false if a receiver was already registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static PlayPayloadHandler<?> unregisterGlobalReceiver(Identifier id) {
        return RECEIVERS.remove(id);
    }

    /** True when the server side has a receiver for this type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.hasReceiver(type.id());
    }

    /**
     * Encodes the payload with its serverbound codec (checking the size limit), decodes it again and
     * hands it to the server receiver on the server thread (MinecraftServer.execute), as sent by
     * the running server's player with the local player's UUID.
     */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            throw new IllegalStateException("Cannot send payload " + payload.type().id() + " while not in game");
        }
        CustomPacketPayload decoded = PayloadTypeRegistry.serverboundPlay().roundTrip(payload);
        MinecraftServer server = MinecraftServer.current();
        if (server == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
        if (player == null) return;
        server.execute(() -> ServerPlayNetworking.deliver(player, decoded));
    }

    /** The sender that sends to the server. */
    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    /** Queues the client receiver for an already decoded payload on the client thread; false if none. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean deliver(Minecraft client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        client.execute(() -> handler.receive(payload, new ContextImpl(client)));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }

    private record ContextImpl(Minecraft client) implements Context {
        @Override
        public LocalPlayer player() {
            return client.player;
        }

        @Override
        public PacketSender responseSender() {
            return getSender();
        }
    }
}
