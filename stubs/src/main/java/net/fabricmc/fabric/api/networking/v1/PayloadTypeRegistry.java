/*
 * Stand-in for Fabric API's PayloadTypeRegistry: the codec and size limit of each custom payload
 * type, one registry per direction of the play phase.
 */
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    /** Vanilla's limit for a clientbound custom payload. */
    public static final int DEFAULT_CLIENTBOUND_MAX_SIZE = 1048576;
    /** Vanilla's limit for a serverbound custom payload. */
    public static final int DEFAULT_SERVERBOUND_MAX_SIZE = 32767;

    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND_PLAY =
            new PayloadTypeRegistry<>("clientbound play", DEFAULT_CLIENTBOUND_MAX_SIZE);
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND_PLAY =
            new PayloadTypeRegistry<>("serverbound play", DEFAULT_SERVERBOUND_MAX_SIZE);

    private final String name;
    private final int defaultMaxSize;
    private final Map<Identifier, Entry<?>> entries = new ConcurrentHashMap<>();

    /** One registered type: its codec and the largest encoded size allowed. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, int maxSize) {
    }

    private PayloadTypeRegistry(String name, int defaultMaxSize) {
        this.name = name;
        this.defaultMaxSize = defaultMaxSize;
    }

    /** Payloads the server sends to the client. */
    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** Payloads the client sends to the server. */
    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /** Registers a type with the direction's default size limit. A type may be registered once. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        registerLarge(type, codec, defaultMaxSize);
    }

    /** Registers a type whose encoded form may be up to {@code maxPacketSize} bytes. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void registerLarge(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec,
            int maxPacketSize) {
        if (maxPacketSize <= 0) throw new IllegalArgumentException("Max packet size must be positive, got " + maxPacketSize);
        Entry<T> entry = new Entry<>(type, (StreamCodec<? super FriendlyByteBuf, T>) codec, maxPacketSize);
        if (entries.putIfAbsent(type.id(), entry) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered in " + name);
        }
    }

    /** The registration for an id, or null. */
    public Entry<?> get(Identifier id) {
        return entries.get(id);
    }

    /**
     * Sends a payload through the wire format: encodes it with its registered codec into a
     * {@link FriendlyByteBuf} over a netty buffer, checks the size limit, and decodes a fresh
     * payload from the bytes (which must all be read).
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T roundTrip(T payload) {
        Identifier id = payload.type().id();
        Entry<T> entry = (Entry<T>) entries.get(id);
        if (entry == null) {
            throw new EncoderException("Payload " + id + " is not registered in " + name);
        }
        ByteBuf raw = Unpooled.buffer();
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(raw);
            entry.codec().encode(buf, payload);
            int size = buf.readableBytes();
            if (size > entry.maxSize()) {
                throw new EncoderException("Payload " + id + " may not be larger than " + entry.maxSize()
                        + " bytes, but was " + size + " bytes");
            }
            T decoded = entry.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new DecoderException("Payload " + id + " was larger than I expected, found " + buf.readableBytes()
                        + " bytes extra whilst reading it");
            }
            return decoded;
        } finally {
            raw.release();
        }
    }
}
