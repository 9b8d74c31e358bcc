/*
 * Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to a
 * player. A payload sent to the player the local client plays as goes through its codec and
 * reaches the client's receivers on the client thread (Minecraft.execute).
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    /** How many delivered payloads are kept per player for {@link #sentTo}. */
    private static final int SENT_HISTORY = 256;

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Deque<CustomPacketPayload>> SENT = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Handles a payload type on the server; returns false if a receiver was already registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static PlayPayloadHandler<?> unregisterGlobalReceiver(Identifier id) {
        return RECEIVERS.remove(id);
    }

    /** True when the client side has a receiver for this type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type.id());
    }

    /**
     * Encodes the payload with its clientbound codec (checking the size limit) and decodes it again;
     * the result is recorded for the player and, when the local client plays as that player, handed
     * to the client receiver on the client thread.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.clientboundPlay().roundTrip(payload);
        Deque<CustomPacketPayload> history = SENT.computeIfAbsent(player.getUUID(), id -> new ArrayDeque<>());
        synchronized (history) {
            if (history.size() >= SENT_HISTORY) history.removeFirst();
            history.addLast(decoded);
        }
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null && client.player.getUUID().equals(player.getUUID())) {
            ClientPlayNetworking.deliver(client, decoded);
        }
    }

    /** The sender that sends to this player. */
    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    /** Payloads sent to this player (after the codec round trip), oldest first; at most the last 256. */
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        Deque<CustomPacketPayload> history = SENT.get(player.getUUID());
        if (history == null) return List.of();
        synchronized (history) {
            return List.copyOf(history);
        }
    }

    /** Hands a payload the client sent (already decoded) to the server receiver for its type; false if none. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean deliver(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        handler.receive(payload, new ContextImpl(player));
        return true;
    }

    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        /** The player who sent the payload. */
        ServerPlayer player();

        /** Sends back to that player. */
        PacketSender responseSender();
    }

    private record ContextImpl(ServerPlayer player) implements Context {
        @Override
        public PacketSender responseSender() {
            return getSender(player);
        }
    }
}
