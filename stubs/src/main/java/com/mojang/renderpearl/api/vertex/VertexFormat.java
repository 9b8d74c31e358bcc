/* Stand-in for RenderPearl's VertexFormat: a named vertex layout with its byte stride. */
package com.mojang.renderpearl.api.vertex;

import java.util.List;

public final class VertexFormat {
    private final String name;
    private final int vertexSize;
    private final List<String> elements;

    public VertexFormat(String name, int vertexSize, List<String> elements) {
        this.name = name;
        this.vertexSize = vertexSize;
        this.elements = List.copyOf(elements);
    }

    public VertexFormat(String name, int vertexSize) {
        this(name, vertexSize, List.of());
    }

    public String getName() {
        return name;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public List<String> getElementNames() {
        return elements;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + ", " + vertexSize + " B]";
    }
}
