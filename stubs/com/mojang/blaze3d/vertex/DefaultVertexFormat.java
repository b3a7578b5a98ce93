// Stand-in for the host: the vertex layouts the mod uses.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", false);
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", true);

    private DefaultVertexFormat() {}
}
