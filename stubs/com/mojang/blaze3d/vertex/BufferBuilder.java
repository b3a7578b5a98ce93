// Stand-in for the host: collects vertices, transformed to screen space.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> positions = new ArrayList<>();
    private int color;

    BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        positions.add(new float[] {v.x, v.y});
        return this;
    }

    /**
     * Keeps only the first vertex's colour; Minecraft's BufferBuilder stores a colour for every
     * vertex.
     */
    public BufferBuilder setColor(int argb) {
        if (positions.size() == 1) {
            color = argb;
        }
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        return this;
    }

    /** The mesh, or null when no vertex was added. */
    public MeshData build() {
        return positions.isEmpty() ? null : new MeshData(mode, format, positions, color);
    }
}
