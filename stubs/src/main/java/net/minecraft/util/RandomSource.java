/* Stand-in for Minecraft's RandomSource: a seeded pseudo-random source (backed by java.util.Random's LCG, like vanilla's legacy source). */
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public interface RandomSource {
    static RandomSource create() {
        return create(ThreadLocalRandom.current().nextLong());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    static RandomSource createNewThreadSafe() {
        return new Seeded(ThreadLocalRandom.current().nextLong()) {
            // Only nextInt() is synchronized in this stub; Minecraft's thread-safe source guards
            // every draw through an atomic seed.
            @Override
            public synchronized int nextInt() {
                return super.nextInt();
            }
        };
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    default double triangle(double mode, double deviation) {
        return mode + deviation * (nextDouble() - nextDouble());
    }

    default float triangle(float mode, float deviation) {
        return mode + deviation * (nextFloat() - nextFloat());
    }

    default void consumeCount(int count) {
        for (int i = 0; i < count; i++) {
            nextInt();
        }
    }

    /** The seeded source behind {@link #create(long)}. */
    class Seeded implements RandomSource {
        private final Random random;

        public Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public RandomSource fork() {
            return new Seeded(random.nextLong());
        }

        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) {
                throw new IllegalArgumentException("Bound must be positive");
            }
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
