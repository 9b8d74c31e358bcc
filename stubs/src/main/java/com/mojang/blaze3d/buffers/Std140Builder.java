/* Stand-in for Minecraft's Std140Builder: writes values into a ByteBuffer with std140 alignment. */
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import org.joml.Matrix4fc;
import org.joml.Vector2fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    /** Writes from the buffer's current position, in the buffer's byte order. */
    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder align(int alignment) {
        int offset = buffer.position() - start;
        int padded = (offset + alignment - 1) / alignment * alignment;
        buffer.position(start + padded);
        return this;
    }

    public Std140Builder putFloat(float value) {
        align(4);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putInt(int value) {
        align(4);
        buffer.putInt(value);
        return this;
    }

    public Std140Builder putVec2(float x, float y) {
        align(8);
        buffer.putFloat(x).putFloat(y);
        return this;
    }

    public Std140Builder putVec2(Vector2fc vector) {
        return putVec2(vector.x(), vector.y());
    }

    public Std140Builder putVec3(float x, float y, float z) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public Std140Builder putVec3(Vector3fc vector) {
        return putVec3(vector.x(), vector.y(), vector.z());
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc vector) {
        return putVec4(vector.x(), vector.y(), vector.z(), vector.w());
    }

    /** A 4x4 matrix, column-major, 64 bytes. */
    public Std140Builder putMat4f(Matrix4fc matrix) {
        align(16);
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) buffer.putFloat(matrix.get(column, row));
        }
        return this;
    }

    public ByteBuffer get() {
        return buffer;
    }
}
