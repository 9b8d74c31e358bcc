/* Stand-in for RenderPearl's BindGroupLayout: the named uniforms (buffers, samplers) a pipeline expects. */
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BindGroupLayout {
    private final List<Entry> entries;

    private BindGroupLayout(List<Entry> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Entry> entries() {
        return entries;
    }

    public UniformType typeOf(String name) {
        for (Entry entry : entries) if (entry.name().equals(name)) return entry.type();
        return null;
    }

    @Override
    public String toString() {
        return "BindGroupLayout" + entries;
    }

    public record Entry(String name, UniformType type) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            entries.add(new Entry(name, type));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(new ArrayList<>(entries));
        }
    }
}
