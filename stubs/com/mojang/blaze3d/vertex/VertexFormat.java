// Stand-in for the host: a vertex layout, and how vertices join into primitives.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, boolean textured) {
    public enum Mode {
        TRIANGLES, TRIANGLE_FAN, QUADS
    }
}
