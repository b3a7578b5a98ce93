// Stand-in for the host: "draws" a mesh by adding it to the frame's draw list.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {
        float[] first = mesh.positions().get(0);
        GuiGraphics.recordMesh(String.format("mesh %s %d vertices from %.1f,%.1f", mesh.format().textured()
                ? RenderSystem.getShaderTexture() : String.format("#%08X", mesh.color()), mesh.vertexCount(), first[0], first[1]));
    }
}
