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
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jetbrains.annotations.Nullable;

public class FriendlyByteBuf extends ByteBuf {
    /**
     * Declared as in vanilla, but no NBT read or write method in this stub applies this quota.
     */
    public static final int DEFAULT_NBT_QUOTA = 2097152;
    public static final int MAX_STRING_LENGTH = 32767;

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
        // A negative size fails here with a DecoderException; vanilla tests only size > maxSize,
        // so there new byte[size] throws NegativeArraySizeException instead.
        if (size < 0 || size > maxSize) {
            throw new DecoderException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
        }
        // Extra to vanilla: a size of 10 with 4 readable bytes fails here before any byte is read,
        // where vanilla lets readBytes throw IndexOutOfBoundsException.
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
        // The negative check is extra to vanilla, where a negative size reaches new int[size] and
        // throws NegativeArraySizeException.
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
        // As in readVarIntArray, a negative size gives a DecoderException here rather than
        // vanilla's NegativeArraySizeException.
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
        // Range check added over vanilla, which indexes the constants array directly: for an enum
        // of 3 constants, ordinal 5 gives a DecoderException here but
        // ArrayIndexOutOfBoundsException in vanilla.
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
    public boolean equals(Object obj) {
        return this.source.equals(obj);
    }

    @Override
    public String toString(int index, int length, Charset charset) {
        return this.source.toString(index, length, charset);
    }

    @Override
    public String toString(Charset charset) {
        return this.source.toString(charset);
    }

    @Override
    public String toString() {
        return this.source.toString();
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }

    @Override
    public int compareTo(ByteBuf buffer) {
        return this.source.compareTo(buffer);
    }

    @Override
    public int indexOf(int fromIndex, int toIndex, byte value) {
        return this.source.indexOf(fromIndex, toIndex, value);
    }

    @Override
    public boolean getBoolean(int index) {
        return this.source.getBoolean(index);
    }

    @Override
    public byte getByte(int index) {
        return this.source.getByte(index);
    }

    @Override
    public short getShort(int index) {
        return this.source.getShort(index);
    }

    @Override
    public char getChar(int index) {
        return this.source.getChar(index);
    }

    @Override
    public int getInt(int index) {
        return this.source.getInt(index);
    }

    @Override
    public long getLong(int index) {
        return this.source.getLong(index);
    }

    @Override
    public float getFloat(int index) {
        return this.source.getFloat(index);
    }

    @Override
    public double getDouble(int index) {
        return this.source.getDouble(index);
    }

    @Override
    public ByteBuf clear() {
        ByteBuf result = this.source.clear();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) {
        ByteBuf result = this.source.getBytes(index, dst, dstIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, ByteBuffer dst) {
        ByteBuf result = this.source.getBytes(index, dst);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, OutputStream out, int length) throws IOException {
        ByteBuf result = this.source.getBytes(index, out, length);
        return result == this.source ? this : result;
    }

    @Override
    public int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        return this.source.getBytes(index, out, length);
    }

    @Override
    public ByteBuf getBytes(int index, ByteBuf dst) {
        ByteBuf result = this.source.getBytes(index, dst);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, ByteBuf dst, int length) {
        ByteBuf result = this.source.getBytes(index, dst, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, ByteBuf dst, int dstIndex, int length) {
        ByteBuf result = this.source.getBytes(index, dst, dstIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int index, byte[] dst) {
        ByteBuf result = this.source.getBytes(index, dst);
        return result == this.source ? this : result;
    }

    @Override
    public int getBytes(int index, FileChannel out, long position, int length) throws IOException {
        return this.source.getBytes(index, out, position, length);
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

    /**
     * Declared to return ByteBuf, where vanilla's override returns FriendlyByteBuf; the same holds
     * for the other overridden writers and setters here, so chaining a Minecraft helper after one
     * needs a cast, even though the object returned is this wrapper whenever the source returns
     * itself.
     */
    @Override
    public ByteBuf writeInt(int value) {
        ByteBuf result = this.source.writeInt(value);
        return result == this.source ? this : result;
    }

    @Override
    public int readInt() {
        return this.source.readInt();
    }

    @Override
    public ByteBuf setBoolean(int index, boolean value) {
        ByteBuf result = this.source.setBoolean(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setByte(int index, int value) {
        ByteBuf result = this.source.setByte(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setChar(int index, int value) {
        ByteBuf result = this.source.setChar(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setShort(int index, int value) {
        ByteBuf result = this.source.setShort(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setInt(int index, int value) {
        ByteBuf result = this.source.setInt(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setLong(int index, long value) {
        ByteBuf result = this.source.setLong(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setFloat(int index, float value) {
        ByteBuf result = this.source.setFloat(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setDouble(int index, double value) {
        ByteBuf result = this.source.setDouble(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf copy(int index, int length) {
        ByteBuf result = this.source.copy(index, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf copy() {
        ByteBuf result = this.source.copy();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf unwrap() {
        ByteBuf result = this.source.unwrap();
        return result == this.source ? this : result;
    }

    @Override
    public int capacity() {
        return this.source.capacity();
    }

    @Override
    public ByteBuf capacity(int newCapacity) {
        ByteBuf result = this.source.capacity(newCapacity);
        return result == this.source ? this : result;
    }

    @Override
    public boolean isReadOnly() {
        return this.source.isReadOnly();
    }

    @Override
    public ByteBuf slice() {
        ByteBuf result = this.source.slice();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf slice(int index, int length) {
        ByteBuf result = this.source.slice(index, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf duplicate() {
        ByteBuf result = this.source.duplicate();
        return result == this.source ? this : result;
    }

    @Override
    public ByteOrder order() {
        return this.source.order();
    }

    @Override
    public ByteBuf order(ByteOrder endianness) {
        ByteBuf result = this.source.order(endianness);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuf dst, int dstIndex, int length) {
        ByteBuf result = this.source.readBytes(dst, dstIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public int readBytes(FileChannel out, long position, int length) throws IOException {
        return this.source.readBytes(out, position, length);
    }

    @Override
    public ByteBuf readBytes(ByteBuf dst, int length) {
        ByteBuf result = this.source.readBytes(dst, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(byte[] dst, int dstIndex, int length) {
        ByteBuf result = this.source.readBytes(dst, dstIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(int length) {
        ByteBuf result = this.source.readBytes(length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(byte[] dst) {
        ByteBuf result = this.source.readBytes(dst);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuf dst) {
        ByteBuf result = this.source.readBytes(dst);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuffer dst) {
        ByteBuf result = this.source.readBytes(dst);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readBytes(OutputStream out, int length) throws IOException {
        ByteBuf result = this.source.readBytes(out, length);
        return result == this.source ? this : result;
    }

    @Override
    public int readBytes(GatheringByteChannel out, int length) throws IOException {
        return this.source.readBytes(out, length);
    }

    @Override
    public int writeBytes(ScatteringByteChannel in, int length) throws IOException {
        return this.source.writeBytes(in, length);
    }

    @Override
    public int writeBytes(FileChannel in, long position, int length) throws IOException {
        return this.source.writeBytes(in, position, length);
    }

    @Override
    public ByteBuf writeBytes(ByteBuf src) {
        ByteBuf result = this.source.writeBytes(src);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf src, int length) {
        ByteBuf result = this.source.writeBytes(src, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf src, int srcIndex, int length) {
        ByteBuf result = this.source.writeBytes(src, srcIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public int writeBytes(InputStream in, int length) throws IOException {
        return this.source.writeBytes(in, length);
    }

    @Override
    public ByteBuf writeBytes(ByteBuffer src) {
        ByteBuf result = this.source.writeBytes(src);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(byte[] src, int srcIndex, int length) {
        ByteBuf result = this.source.writeBytes(src, srcIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(byte[] src) {
        ByteBuf result = this.source.writeBytes(src);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeChar(int value) {
        ByteBuf result = this.source.writeChar(value);
        return result == this.source ? this : result;
    }

    @Override
    public char readChar() {
        return this.source.readChar();
    }

    @Override
    public ByteBuf writeFloat(float value) {
        ByteBuf result = this.source.writeFloat(value);
        return result == this.source ? this : result;
    }

    @Override
    public float readFloat() {
        return this.source.readFloat();
    }

    @Override
    public ByteBuf skipBytes(int length) {
        ByteBuf result = this.source.skipBytes(length);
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
    public ByteBuf writeBoolean(boolean value) {
        ByteBuf result = this.source.writeBoolean(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeByte(int value) {
        ByteBuf result = this.source.writeByte(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeShort(int value) {
        ByteBuf result = this.source.writeShort(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeLong(long value) {
        ByteBuf result = this.source.writeLong(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeDouble(double value) {
        ByteBuf result = this.source.writeDouble(value);
        return result == this.source ? this : result;
    }

    @Override
    public boolean isReadable() {
        return this.source.isReadable();
    }

    @Override
    public boolean isReadable(int size) {
        return this.source.isReadable(size);
    }

    @Override
    public boolean isWritable(int size) {
        return this.source.isWritable(size);
    }

    @Override
    public boolean isWritable() {
        return this.source.isWritable();
    }

    @Override
    public ByteBuf setIndex(int readerIndex, int writerIndex) {
        ByteBuf result = this.source.setIndex(readerIndex, writerIndex);
        return result == this.source ? this : result;
    }

    @Override
    public int maxCapacity() {
        return this.source.maxCapacity();
    }

    @Override
    public ByteBufAllocator alloc() {
        return this.source.alloc();
    }

    @Override
    public ByteBuf asReadOnly() {
        ByteBuf result = this.source.asReadOnly();
        return result == this.source ? this : result;
    }

    @Override
    public int readerIndex() {
        return this.source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int readerIndex) {
        ByteBuf result = this.source.readerIndex(readerIndex);
        return result == this.source ? this : result;
    }

    @Override
    public int writerIndex() {
        return this.source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int writerIndex) {
        ByteBuf result = this.source.writerIndex(writerIndex);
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
    public ByteBuf markReaderIndex() {
        ByteBuf result = this.source.markReaderIndex();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf resetReaderIndex() {
        ByteBuf result = this.source.resetReaderIndex();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf markWriterIndex() {
        ByteBuf result = this.source.markWriterIndex();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf resetWriterIndex() {
        ByteBuf result = this.source.resetWriterIndex();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf discardReadBytes() {
        ByteBuf result = this.source.discardReadBytes();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        ByteBuf result = this.source.discardSomeReadBytes();
        return result == this.source ? this : result;
    }

    @Override
    public int ensureWritable(int minWritableBytes, boolean force) {
        return this.source.ensureWritable(minWritableBytes, force);
    }

    @Override
    public ByteBuf ensureWritable(int minWritableBytes) {
        ByteBuf result = this.source.ensureWritable(minWritableBytes);
        return result == this.source ? this : result;
    }

    @Override
    public short getUnsignedByte(int index) {
        return this.source.getUnsignedByte(index);
    }

    @Override
    public short getShortLE(int index) {
        return this.source.getShortLE(index);
    }

    @Override
    public int getUnsignedShort(int index) {
        return this.source.getUnsignedShort(index);
    }

    @Override
    public int getUnsignedShortLE(int index) {
        return this.source.getUnsignedShortLE(index);
    }

    @Override
    public int getMedium(int index) {
        return this.source.getMedium(index);
    }

    @Override
    public int getMediumLE(int index) {
        return this.source.getMediumLE(index);
    }

    @Override
    public int getUnsignedMedium(int index) {
        return this.source.getUnsignedMedium(index);
    }

    @Override
    public int getUnsignedMediumLE(int index) {
        return this.source.getUnsignedMediumLE(index);
    }

    @Override
    public int getIntLE(int index) {
        return this.source.getIntLE(index);
    }

    @Override
    public long getUnsignedInt(int index) {
        return this.source.getUnsignedInt(index);
    }

    @Override
    public long getUnsignedIntLE(int index) {
        return this.source.getUnsignedIntLE(index);
    }

    @Override
    public long getLongLE(int index) {
        return this.source.getLongLE(index);
    }

    @Override
    public float getFloatLE(int index) {
        return this.source.getFloatLE(index);
    }

    @Override
    public double getDoubleLE(int index) {
        return this.source.getDoubleLE(index);
    }

    @Override
    public CharSequence getCharSequence(int index, int length, Charset charset) {
        return this.source.getCharSequence(index, length, charset);
    }

    @Override
    public ByteBuf setShortLE(int index, int value) {
        ByteBuf result = this.source.setShortLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setMedium(int index, int value) {
        ByteBuf result = this.source.setMedium(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setMediumLE(int index, int value) {
        ByteBuf result = this.source.setMediumLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setIntLE(int index, int value) {
        ByteBuf result = this.source.setIntLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setLongLE(int index, long value) {
        ByteBuf result = this.source.setLongLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setFloatLE(int index, float value) {
        ByteBuf result = this.source.setFloatLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setDoubleLE(int index, double value) {
        ByteBuf result = this.source.setDoubleLE(index, value);
        return result == this.source ? this : result;
    }

    @Override
    public int setBytes(int index, InputStream in, int length) throws IOException {
        return this.source.setBytes(index, in, length);
    }

    @Override
    public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        return this.source.setBytes(index, in, length);
    }

    @Override
    public ByteBuf setBytes(int index, ByteBuffer src) {
        ByteBuf result = this.source.setBytes(index, src);
        return result == this.source ? this : result;
    }

    @Override
    public int setBytes(int index, FileChannel in, long position, int length) throws IOException {
        return this.source.setBytes(index, in, position, length);
    }

    @Override
    public ByteBuf setBytes(int index, ByteBuf src) {
        ByteBuf result = this.source.setBytes(index, src);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int index, ByteBuf src, int length) {
        ByteBuf result = this.source.setBytes(index, src, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int index, ByteBuf src, int srcIndex, int length) {
        ByteBuf result = this.source.setBytes(index, src, srcIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int index, byte[] src) {
        ByteBuf result = this.source.setBytes(index, src);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) {
        ByteBuf result = this.source.setBytes(index, src, srcIndex, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf setZero(int index, int length) {
        ByteBuf result = this.source.setZero(index, length);
        return result == this.source ? this : result;
    }

    @Override
    public int setCharSequence(int index, CharSequence sequence, Charset charset) {
        return this.source.setCharSequence(index, sequence, charset);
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
    public ByteBuf readSlice(int length) {
        ByteBuf result = this.source.readSlice(length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf readRetainedSlice(int length) {
        ByteBuf result = this.source.readRetainedSlice(length);
        return result == this.source ? this : result;
    }

    @Override
    public CharSequence readCharSequence(int length, Charset charset) {
        return this.source.readCharSequence(length, charset);
    }

    @Override
    public ByteBuf writeShortLE(int value) {
        ByteBuf result = this.source.writeShortLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeMedium(int value) {
        ByteBuf result = this.source.writeMedium(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeMediumLE(int value) {
        ByteBuf result = this.source.writeMediumLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeIntLE(int value) {
        ByteBuf result = this.source.writeIntLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeLongLE(long value) {
        ByteBuf result = this.source.writeLongLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeFloatLE(float value) {
        ByteBuf result = this.source.writeFloatLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeDoubleLE(double value) {
        ByteBuf result = this.source.writeDoubleLE(value);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf writeZero(int length) {
        ByteBuf result = this.source.writeZero(length);
        return result == this.source ? this : result;
    }

    @Override
    public int writeCharSequence(CharSequence sequence, Charset charset) {
        return this.source.writeCharSequence(sequence, charset);
    }

    @Override
    public int bytesBefore(byte value) {
        return this.source.bytesBefore(value);
    }

    @Override
    public int bytesBefore(int length, byte value) {
        return this.source.bytesBefore(length, value);
    }

    @Override
    public int bytesBefore(int index, int length, byte value) {
        return this.source.bytesBefore(index, length, value);
    }

    @Override
    public int forEachByte(int index, int length, ByteProcessor processor) {
        return this.source.forEachByte(index, length, processor);
    }

    @Override
    public int forEachByte(ByteProcessor processor) {
        return this.source.forEachByte(processor);
    }

    @Override
    public int forEachByteDesc(ByteProcessor processor) {
        return this.source.forEachByteDesc(processor);
    }

    @Override
    public int forEachByteDesc(int index, int length, ByteProcessor processor) {
        return this.source.forEachByteDesc(index, length, processor);
    }

    @Override
    public ByteBuf retainedSlice(int index, int length) {
        ByteBuf result = this.source.retainedSlice(index, length);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf retainedSlice() {
        ByteBuf result = this.source.retainedSlice();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf retainedDuplicate() {
        ByteBuf result = this.source.retainedDuplicate();
        return result == this.source ? this : result;
    }

    @Override
    public int nioBufferCount() {
        return this.source.nioBufferCount();
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        return this.source.nioBuffer(index, length);
    }

    @Override
    public ByteBuffer nioBuffer() {
        return this.source.nioBuffer();
    }

    @Override
    public ByteBuffer internalNioBuffer(int index, int length) {
        return this.source.internalNioBuffer(index, length);
    }

    @Override
    public ByteBuffer[] nioBuffers(int index, int length) {
        return this.source.nioBuffers(index, length);
    }

    @Override
    public ByteBuffer[] nioBuffers() {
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
    public ByteBuf asByteBuf() {
        ByteBuf result = this.source.asByteBuf();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf retain() {
        ByteBuf result = this.source.retain();
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf retain(int increment) {
        ByteBuf result = this.source.retain(increment);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf touch(Object hint) {
        ByteBuf result = this.source.touch(hint);
        return result == this.source ? this : result;
    }

    @Override
    public ByteBuf touch() {
        ByteBuf result = this.source.touch();
        return result == this.source ? this : result;
    }

    @Override
    public boolean release(int decrement) {
        return this.source.release(decrement);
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
