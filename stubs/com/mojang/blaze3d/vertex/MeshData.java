// Stand-in for the host: built vertices ready to draw: screen positions, and the colour of the first.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> positions, int color) {
    public int vertexCount() {
        return positions.size();
    }
}
