/* Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf (delegating to a source buffer, as vanilla) with Minecraft's read/write helpers. */
package net.minecraft.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class FriendlyByteBuf extends ByteBuf {
    public static final int DEFAULT_NBT_QUOTA = 2097152;
    public static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_SIZE = 5;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // ---- static helpers on any ByteBuf ----

    public static int getVarIntSize(int value) {
        return VarInt.getByteSize(value);
    }

    public static int getVarLongSize(long value) {
        return VarLong.getByteSize(value);
    }

    public static byte[] readByteArray(ByteBuf buffer) {
        return readByteArray(buffer, buffer.readableBytes());
    }

    public static byte[] readByteArray(ByteBuf buffer, int maxSize) {
        int size = VarInt.read(buffer);
        if (size < 0 || size > maxSize) {
            throw new DecoderException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
        }
        if (size > buffer.readableBytes()) {
            throw new DecoderException("ByteArray with size " + size + " is bigger than the " + buffer.readableBytes() + " readable bytes");
        }
        byte[] bytes = new byte[size];
        buffer.readBytes(bytes);
        return bytes;
    }

    public static void writeByteArray(ByteBuf buffer, byte[] bytes) {
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }

    public static UUID readUUID(ByteBuf buffer) {
        return new UUID(buffer.readLong(), buffer.readLong());
    }

    public static void writeUUID(ByteBuf buffer, UUID uuid) {
        buffer.writeLong(uuid.getMostSignificantBits());
        buffer.writeLong(uuid.getLeastSignificantBits());
    }

    public static BlockPos readBlockPos(ByteBuf buffer) {
        return BlockPos.of(buffer.readLong());
    }

    public static void writeBlockPos(ByteBuf buffer, BlockPos pos) {
        buffer.writeLong(pos.asLong());
    }

    // ---- Minecraft helpers ----

    public int readVarInt() {
        return VarInt.read(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(source, value);
        return this;
    }

    public long readVarLong() {
        return VarLong.read(source);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        VarLong.write(source, value);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(source);
    }

    public byte[] readByteArray(int maxSize) {
        return readByteArray(source, maxSize);
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeByteArray(source, bytes);
        return this;
    }

    public int[] readVarIntArray() {
        return readVarIntArray(source.readableBytes());
    }

    public int[] readVarIntArray(int maxSize) {
        int size = readVarInt();
        if (size < 0 || size > maxSize) {
            throw new DecoderException("VarIntArray with size " + size + " is bigger than allowed " + maxSize);
        }
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = readVarInt();
        }
        return values;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) {
            writeVarInt(value);
        }
        return this;
    }

    public long[] readLongArray() {
        return readLongArray(source.readableBytes() / 8);
    }

    public long[] readLongArray(int maxSize) {
        int size = readVarInt();
        if (size < 0 || size > maxSize) {
            throw new DecoderException("LongArray with size " + size + " is bigger than allowed " + maxSize);
        }
        long[] values = new long[size];
        for (int i = 0; i < size; i++) {
            values[i] = source.readLong();
        }
        return values;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long value : values) {
            source.writeLong(value);
        }
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return Utf8String.read(source, maxLength);
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        Utf8String.write(source, value, maxLength);
        return this;
    }

    public UUID readUUID() {
        return readUUID(source);
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeUUID(source, uuid);
        return this;
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        writeUtf(id.toString());
        return this;
    }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.create(registry, readIdentifier());
    }

    public void writeResourceKey(ResourceKey<?> key) {
        writeIdentifier(key.identifier());
    }

    public BlockPos readBlockPos() {
        return readBlockPos(source);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeBlockPos(source, pos);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        T[] values = enumClass.getEnumConstants();
        int ordinal = readVarInt();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Enum ordinal " + ordinal + " out of range for " + enumClass.getSimpleName());
        }
        return values[ordinal];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public BitSet readBitSet() {
        return BitSet.valueOf(readLongArray());
    }

    public void writeBitSet(BitSet bitSet) {
        writeLongArray(bitSet.toLongArray());
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) {
            collection.add(reader.decode(this));
        }
        return collection;
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T element : collection) {
            writer.encode(this, element);
        }
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readCollection(ArrayList::new, reader);
    }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keyReader,
                                                 StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int size = readVarInt();
        M map = factory.apply(size);
        for (int i = 0; i < size; i++) {
            map.put(keyReader.decode(this), valueReader.decode(this));
        }
        return map;
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keyWriter,
                                StreamEncoder<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        map.forEach((k, v) -> {
            keyWriter.encode(this, k);
            valueWriter.encode(this, v);
        });
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    public <T> void writeOptional(Optional<T> value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> writer.encode(this, v));
    }

    @Nullable
    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.decode(this) : null;
    }

    public <T> void writeNullable(@Nullable T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) {
            writer.encode(this, value);
        }
    }

    /** Reads a value stored as JSON text with {@code codec}. */
    public <T> T readJsonWithCodec(Codec<T> codec) {
        JsonElement json = JsonParser.parseString(readUtf());
        DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
        return result.getOrThrow(message -> new DecoderException("Failed to decode json: " + message));
    }

    /** Writes a value as JSON text with {@code codec}. */
    public <T> void writeJsonWithCodec(Codec<T> codec, T value) {
        DataResult<JsonElement> result = codec.encodeStart(JsonOps.INSTANCE, value);
        writeUtf(result.getOrThrow(message -> new EncoderException("Failed to encode: " + message + " " + value)).toString());
    }

    // ---- ByteBuf, delegated to the source buffer ----

    @Override
    public boolean equals(java.lang.Object p0) {
        return this.source.equals(p0);
    }

    @Override
    public java.lang.String toString(int p0, int p1, java.nio.charset.Charset p2) {
        return this.source.toString(p0, p1, p2);
    }

    @Override
    public java.lang.String toString(java.nio.charset.Charset p0) {
        return this.source.toString(p0);
    }

    @Override
    public java.lang.String toString() {
        return this.source.toString();
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }

    @Override
    public int compareTo(io.netty.buffer.ByteBuf p0) {
        return this.source.compareTo(p0);
    }

    @Override
    public int indexOf(int p0, int p1, byte p2) {
        return this.source.indexOf(p0, p1, p2);
    }

    @Override
    public boolean getBoolean(int p0) {
        return this.source.getBoolean(p0);
    }

    @Override
    public byte getByte(int p0) {
        return this.source.getByte(p0);
    }

    @Override
    public short getShort(int p0) {
        return this.source.getShort(p0);
    }

    @Override
    public char getChar(int p0) {
        return this.source.getChar(p0);
    }

    @Override
    public int getInt(int p0) {
        return this.source.getInt(p0);
    }

    @Override
    public long getLong(int p0) {
        return this.source.getLong(p0);
    }

    @Override
    public float getFloat(int p0) {
        return this.source.getFloat(p0);
    }

    @Override
    public double getDouble(int p0) {
        return this.source.getDouble(p0);
    }

    @Override
    public io.netty.buffer.ByteBuf clear() {
        ByteBuf result = this.source.clear();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1, int p2, int p3) {
        ByteBuf result = this.source.getBytes(p0, p1, p2, p3);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, java.nio.ByteBuffer p1) {
        ByteBuf result = this.source.getBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, java.io.OutputStream p1, int p2) throws java.io.IOException {
        ByteBuf result = this.source.getBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public int getBytes(int p0, java.nio.channels.GatheringByteChannel p1, int p2) throws java.io.IOException {
        return this.source.getBytes(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1) {
        ByteBuf result = this.source.getBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
        ByteBuf result = this.source.getBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
        ByteBuf result = this.source.getBytes(p0, p1, p2, p3);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int p0, byte[] p1) {
        ByteBuf result = this.source.getBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int getBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
        return this.source.getBytes(p0, p1, p2, p3);
    }

    @Override
    public boolean isDirect() {
        return this.source.isDirect();
    }

    @Override
    public boolean hasArray() {
        return this.source.hasArray();
    }

    @Override
    public byte[] array() {
        return this.source.array();
    }

    @Override
    public int arrayOffset() {
        return this.source.arrayOffset();
    }

    @Override
    public io.netty.buffer.ByteBuf writeInt(int p0) {
        ByteBuf result = this.source.writeInt(p0);
        return result == this.source ? this : result;
    }

    @Override
    public int readInt() {
        return this.source.readInt();
    }

    @Override
    public io.netty.buffer.ByteBuf setBoolean(int p0, boolean p1) {
        ByteBuf result = this.source.setBoolean(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setByte(int p0, int p1) {
        ByteBuf result = this.source.setByte(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setChar(int p0, int p1) {
        ByteBuf result = this.source.setChar(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setShort(int p0, int p1) {
        ByteBuf result = this.source.setShort(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setInt(int p0, int p1) {
        ByteBuf result = this.source.setInt(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setLong(int p0, long p1) {
        ByteBuf result = this.source.setLong(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setFloat(int p0, float p1) {
        ByteBuf result = this.source.setFloat(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setDouble(int p0, double p1) {
        ByteBuf result = this.source.setDouble(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf copy(int p0, int p1) {
        ByteBuf result = this.source.copy(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf copy() {
        ByteBuf result = this.source.copy();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf unwrap() {
        ByteBuf result = this.source.unwrap();
        return result == this.source ? this : result;
    }

    @Override
    public int capacity() {
        return this.source.capacity();
    }

    @Override
    public io.netty.buffer.ByteBuf capacity(int p0) {
        ByteBuf result = this.source.capacity(p0);
        return result == this.source ? this : result;
    }

    @Override
    public boolean isReadOnly() {
        return this.source.isReadOnly();
    }

    @Override
    public io.netty.buffer.ByteBuf slice() {
        ByteBuf result = this.source.slice();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf slice(int p0, int p1) {
        ByteBuf result = this.source.slice(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf duplicate() {
        ByteBuf result = this.source.duplicate();
        return result == this.source ? this : result;
    }

    @Override
    public java.nio.ByteOrder order() {
        return this.source.order();
    }

    @Override
    public io.netty.buffer.ByteBuf order(java.nio.ByteOrder p0) {
        ByteBuf result = this.source.order(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
        ByteBuf result = this.source.readBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
        return this.source.readBytes(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1) {
        ByteBuf result = this.source.readBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] p0, int p1, int p2) {
        ByteBuf result = this.source.readBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(int p0) {
        ByteBuf result = this.source.readBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] p0) {
        ByteBuf result = this.source.readBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf p0) {
        ByteBuf result = this.source.readBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer p0) {
        ByteBuf result = this.source.readBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream p0, int p1) throws java.io.IOException {
        ByteBuf result = this.source.readBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel p0, int p1) throws java.io.IOException {
        return this.source.readBytes(p0, p1);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel p0, int p1) throws java.io.IOException {
        return this.source.writeBytes(p0, p1);
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
        return this.source.writeBytes(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0) {
        ByteBuf result = this.source.writeBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1) {
        ByteBuf result = this.source.writeBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
        ByteBuf result = this.source.writeBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public int writeBytes(java.io.InputStream p0, int p1) throws java.io.IOException {
        return this.source.writeBytes(p0, p1);
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer p0) {
        ByteBuf result = this.source.writeBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] p0, int p1, int p2) {
        ByteBuf result = this.source.writeBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] p0) {
        ByteBuf result = this.source.writeBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeChar(int p0) {
        ByteBuf result = this.source.writeChar(p0);
        return result == this.source ? this : result;
    }

    @Override
    public char readChar() {
        return this.source.readChar();
    }

    @Override
    public io.netty.buffer.ByteBuf writeFloat(float p0) {
        ByteBuf result = this.source.writeFloat(p0);
        return result == this.source ? this : result;
    }

    @Override
    public float readFloat() {
        return this.source.readFloat();
    }

    @Override
    public io.netty.buffer.ByteBuf skipBytes(int p0) {
        ByteBuf result = this.source.skipBytes(p0);
        return result == this.source ? this : result;
    }

    @Override
    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    @Override
    public byte readByte() {
        return this.source.readByte();
    }

    @Override
    public short readUnsignedByte() {
        return this.source.readUnsignedByte();
    }

    @Override
    public short readShort() {
        return this.source.readShort();
    }

    @Override
    public int readUnsignedShort() {
        return this.source.readUnsignedShort();
    }

    @Override
    public long readLong() {
        return this.source.readLong();
    }

    @Override
    public double readDouble() {
        return this.source.readDouble();
    }

    @Override
    public io.netty.buffer.ByteBuf writeBoolean(boolean p0) {
        ByteBuf result = this.source.writeBoolean(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeByte(int p0) {
        ByteBuf result = this.source.writeByte(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeShort(int p0) {
        ByteBuf result = this.source.writeShort(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLong(long p0) {
        ByteBuf result = this.source.writeLong(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeDouble(double p0) {
        ByteBuf result = this.source.writeDouble(p0);
        return result == this.source ? this : result;
    }

    @Override
    public boolean isReadable() {
        return this.source.isReadable();
    }

    @Override
    public boolean isReadable(int p0) {
        return this.source.isReadable(p0);
    }

    @Override
    public boolean isWritable(int p0) {
        return this.source.isWritable(p0);
    }

    @Override
    public boolean isWritable() {
        return this.source.isWritable();
    }

    @Override
    public io.netty.buffer.ByteBuf setIndex(int p0, int p1) {
        ByteBuf result = this.source.setIndex(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int maxCapacity() {
        return this.source.maxCapacity();
    }

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return this.source.alloc();
    }

    @Override
    public io.netty.buffer.ByteBuf asReadOnly() {
        ByteBuf result = this.source.asReadOnly();
        return result == this.source ? this : result;
    }

    @Override
    public int readerIndex() {
        return this.source.readerIndex();
    }

    @Override
    public io.netty.buffer.ByteBuf readerIndex(int p0) {
        ByteBuf result = this.source.readerIndex(p0);
        return result == this.source ? this : result;
    }

    @Override
    public int writerIndex() {
        return this.source.writerIndex();
    }

    @Override
    public io.netty.buffer.ByteBuf writerIndex(int p0) {
        ByteBuf result = this.source.writerIndex(p0);
        return result == this.source ? this : result;
    }

    @Override
    public int readableBytes() {
        return this.source.readableBytes();
    }

    @Override
    public int writableBytes() {
        return this.source.writableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return this.source.maxWritableBytes();
    }

    @Override
    public int maxFastWritableBytes() {
        return this.source.maxFastWritableBytes();
    }

    @Override
    public io.netty.buffer.ByteBuf markReaderIndex() {
        ByteBuf result = this.source.markReaderIndex();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf resetReaderIndex() {
        ByteBuf result = this.source.resetReaderIndex();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf markWriterIndex() {
        ByteBuf result = this.source.markWriterIndex();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf resetWriterIndex() {
        ByteBuf result = this.source.resetWriterIndex();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf discardReadBytes() {
        ByteBuf result = this.source.discardReadBytes();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf discardSomeReadBytes() {
        ByteBuf result = this.source.discardSomeReadBytes();
        return result == this.source ? this : result;
    }

    @Override
    public int ensureWritable(int p0, boolean p1) {
        return this.source.ensureWritable(p0, p1);
    }

    @Override
    public io.netty.buffer.ByteBuf ensureWritable(int p0) {
        ByteBuf result = this.source.ensureWritable(p0);
        return result == this.source ? this : result;
    }

    @Override
    public short getUnsignedByte(int p0) {
        return this.source.getUnsignedByte(p0);
    }

    @Override
    public short getShortLE(int p0) {
        return this.source.getShortLE(p0);
    }

    @Override
    public int getUnsignedShort(int p0) {
        return this.source.getUnsignedShort(p0);
    }

    @Override
    public int getUnsignedShortLE(int p0) {
        return this.source.getUnsignedShortLE(p0);
    }

    @Override
    public int getMedium(int p0) {
        return this.source.getMedium(p0);
    }

    @Override
    public int getMediumLE(int p0) {
        return this.source.getMediumLE(p0);
    }

    @Override
    public int getUnsignedMedium(int p0) {
        return this.source.getUnsignedMedium(p0);
    }

    @Override
    public int getUnsignedMediumLE(int p0) {
        return this.source.getUnsignedMediumLE(p0);
    }

    @Override
    public int getIntLE(int p0) {
        return this.source.getIntLE(p0);
    }

    @Override
    public long getUnsignedInt(int p0) {
        return this.source.getUnsignedInt(p0);
    }

    @Override
    public long getUnsignedIntLE(int p0) {
        return this.source.getUnsignedIntLE(p0);
    }

    @Override
    public long getLongLE(int p0) {
        return this.source.getLongLE(p0);
    }

    @Override
    public float getFloatLE(int p0) {
        return this.source.getFloatLE(p0);
    }

    @Override
    public double getDoubleLE(int p0) {
        return this.source.getDoubleLE(p0);
    }

    @Override
    public java.lang.CharSequence getCharSequence(int p0, int p1, java.nio.charset.Charset p2) {
        return this.source.getCharSequence(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf setShortLE(int p0, int p1) {
        ByteBuf result = this.source.setShortLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setMedium(int p0, int p1) {
        ByteBuf result = this.source.setMedium(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setMediumLE(int p0, int p1) {
        ByteBuf result = this.source.setMediumLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setIntLE(int p0, int p1) {
        ByteBuf result = this.source.setIntLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setLongLE(int p0, long p1) {
        ByteBuf result = this.source.setLongLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setFloatLE(int p0, float p1) {
        ByteBuf result = this.source.setFloatLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setDoubleLE(int p0, double p1) {
        ByteBuf result = this.source.setDoubleLE(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int setBytes(int p0, java.io.InputStream p1, int p2) throws java.io.IOException {
        return this.source.setBytes(p0, p1, p2);
    }

    @Override
    public int setBytes(int p0, java.nio.channels.ScatteringByteChannel p1, int p2) throws java.io.IOException {
        return this.source.setBytes(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, java.nio.ByteBuffer p1) {
        ByteBuf result = this.source.setBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int setBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
        return this.source.setBytes(p0, p1, p2, p3);
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1) {
        ByteBuf result = this.source.setBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
        ByteBuf result = this.source.setBytes(p0, p1, p2);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
        ByteBuf result = this.source.setBytes(p0, p1, p2, p3);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1) {
        ByteBuf result = this.source.setBytes(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int p0, byte[] p1, int p2, int p3) {
        ByteBuf result = this.source.setBytes(p0, p1, p2, p3);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf setZero(int p0, int p1) {
        ByteBuf result = this.source.setZero(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public int setCharSequence(int p0, java.lang.CharSequence p1, java.nio.charset.Charset p2) {
        return this.source.setCharSequence(p0, p1, p2);
    }

    @Override
    public short readShortLE() {
        return this.source.readShortLE();
    }

    @Override
    public int readUnsignedShortLE() {
        return this.source.readUnsignedShortLE();
    }

    @Override
    public int readMedium() {
        return this.source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return this.source.readMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return this.source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return this.source.readUnsignedMediumLE();
    }

    @Override
    public int readIntLE() {
        return this.source.readIntLE();
    }

    @Override
    public long readUnsignedInt() {
        return this.source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return this.source.readUnsignedIntLE();
    }

    @Override
    public long readLongLE() {
        return this.source.readLongLE();
    }

    @Override
    public float readFloatLE() {
        return this.source.readFloatLE();
    }

    @Override
    public double readDoubleLE() {
        return this.source.readDoubleLE();
    }

    @Override
    public io.netty.buffer.ByteBuf readSlice(int p0) {
        ByteBuf result = this.source.readSlice(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf readRetainedSlice(int p0) {
        ByteBuf result = this.source.readRetainedSlice(p0);
        return result == this.source ? this : result;
    }

    @Override
    public java.lang.CharSequence readCharSequence(int p0, java.nio.charset.Charset p1) {
        return this.source.readCharSequence(p0, p1);
    }

    @Override
    public io.netty.buffer.ByteBuf writeShortLE(int p0) {
        ByteBuf result = this.source.writeShortLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMedium(int p0) {
        ByteBuf result = this.source.writeMedium(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMediumLE(int p0) {
        ByteBuf result = this.source.writeMediumLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeIntLE(int p0) {
        ByteBuf result = this.source.writeIntLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLongLE(long p0) {
        ByteBuf result = this.source.writeLongLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeFloatLE(float p0) {
        ByteBuf result = this.source.writeFloatLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeDoubleLE(double p0) {
        ByteBuf result = this.source.writeDoubleLE(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf writeZero(int p0) {
        ByteBuf result = this.source.writeZero(p0);
        return result == this.source ? this : result;
    }

    @Override
    public int writeCharSequence(java.lang.CharSequence p0, java.nio.charset.Charset p1) {
        return this.source.writeCharSequence(p0, p1);
    }

    @Override
    public int bytesBefore(byte p0) {
        return this.source.bytesBefore(p0);
    }

    @Override
    public int bytesBefore(int p0, byte p1) {
        return this.source.bytesBefore(p0, p1);
    }

    @Override
    public int bytesBefore(int p0, int p1, byte p2) {
        return this.source.bytesBefore(p0, p1, p2);
    }

    @Override
    public int forEachByte(int p0, int p1, io.netty.util.ByteProcessor p2) {
        return this.source.forEachByte(p0, p1, p2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor p0) {
        return this.source.forEachByte(p0);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor p0) {
        return this.source.forEachByteDesc(p0);
    }

    @Override
    public int forEachByteDesc(int p0, int p1, io.netty.util.ByteProcessor p2) {
        return this.source.forEachByteDesc(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice(int p0, int p1) {
        ByteBuf result = this.source.retainedSlice(p0, p1);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice() {
        ByteBuf result = this.source.retainedSlice();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedDuplicate() {
        ByteBuf result = this.source.retainedDuplicate();
        return result == this.source ? this : result;
    }

    @Override
    public int nioBufferCount() {
        return this.source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int p0, int p1) {
        return this.source.nioBuffer(p0, p1);
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return this.source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int p0, int p1) {
        return this.source.internalNioBuffer(p0, p1);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int p0, int p1) {
        return this.source.nioBuffers(p0, p1);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return this.source.nioBuffers();
    }

    @Override
    public boolean hasMemoryAddress() {
        return this.source.hasMemoryAddress();
    }

    @Override
    public long memoryAddress() {
        return this.source.memoryAddress();
    }

    @Override
    public boolean isContiguous() {
        return this.source.isContiguous();
    }

    @Override
    public io.netty.buffer.ByteBuf asByteBuf() {
        ByteBuf result = this.source.asByteBuf();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf retain() {
        ByteBuf result = this.source.retain();
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf retain(int p0) {
        ByteBuf result = this.source.retain(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf touch(java.lang.Object p0) {
        ByteBuf result = this.source.touch(p0);
        return result == this.source ? this : result;
    }

    @Override
    public io.netty.buffer.ByteBuf touch() {
        ByteBuf result = this.source.touch();
        return result == this.source ? this : result;
    }

    @Override
    public boolean release(int p0) {
        return this.source.release(p0);
    }

    @Override
    public boolean release() {
        return this.source.release();
    }

    @Override
    public int refCnt() {
        return this.source.refCnt();
    }

}
