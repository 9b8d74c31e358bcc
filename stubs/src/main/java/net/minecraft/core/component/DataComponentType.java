/* Stand-in for Minecraft's DataComponentType: a typed item component key with its save codec and network codec. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The save codec, or null for a transient component. */
    @Nullable
    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) {
            throw new IllegalStateException(this + " is not a persistent component");
        }
        return codec;
    }

    /** The network codec, or null when the component is not sent to clients. */
    @Nullable
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() {
        return codec() == null;
    }

    default boolean ignoreSwapAnimation() {
        return false;
    }

    class Builder<T> {
        @Nullable
        private Codec<T> codec;
        @Nullable
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private boolean cacheEncoding;
        private boolean ignoreSwapAnimation;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> cacheEncoding() {
            this.cacheEncoding = true;
            return this;
        }

        public Builder<T> ignoreSwapAnimation() {
            this.ignoreSwapAnimation = true;
            return this;
        }

        /**
         * The cacheEncoding flag is only stored here; vanilla's build wraps a persistent codec in
         * an encode cache when it is set.
         */
        public DataComponentType<T> build() {
            return new Simple<>(codec, streamCodec, cacheEncoding, ignoreSwapAnimation);
        }
    }

    class Simple<T> implements DataComponentType<T> {
        @Nullable
        private final Codec<T> codec;
        @Nullable
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private final boolean cacheEncoding;
        private final boolean ignoreSwapAnimation;

        Simple(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec,
               boolean cacheEncoding, boolean ignoreSwapAnimation) {
            this.codec = codec;
            this.streamCodec = streamCodec;
            this.cacheEncoding = cacheEncoding;
            this.ignoreSwapAnimation = ignoreSwapAnimation;
        }

        @Override
        @Nullable
        public Codec<T> codec() {
            return codec;
        }

        @Override
        @Nullable
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            return streamCodec;
        }

        public boolean cachesEncoding() {
            return cacheEncoding;
        }

        @Override
        public boolean ignoreSwapAnimation() {
            return ignoreSwapAnimation;
        }

        @Override
        public String toString() {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return id != null ? id.toString() : "[unregistered component]";
        }
    }
}
