// Stand-in for the host: draws nothing; keeps one line per draw call, at screen positions, so the host can print a frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

public class GuiGraphics {
    /** The frame being drawn, which meshes drawn through BufferUploader are added to. */
    private static GuiGraphics current;

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private String tint = "";

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        // Each new frame becomes the one recordMesh writes into; the game's GuiGraphics has no
        // such shared frame.
        current = this;
    }

    public static void recordMesh(String line) {
        if (current != null) {
            current.drawn.add(line);
        }
    }

    /** The draw calls of this frame, in order. */
    public List<String> drawn() {
        return drawn;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Nothing is batched here. */
    public void flush() {}

    private String at(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return String.format("%.1f,%.1f", v.x, v.y);
    }

    private String rect(float x0, float y0, float x1, float y1) {
        return at(x0, y0) + " to " + at(x1, y1);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %s #%08X", rect(x0, y0, x1, y1), color));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        drawn.add("scissor on " + rect(x0, y0, x1, y1));
    }

    public void disableScissor() {
        drawn.add("scissor off");
    }

    public void setColor(float r, float g, float b, float a) {
        // Only remembers a tint that later sprite and blit lines print; the game sets the shader
        // color instead.
        tint = r == 1F && g == 1F && b == 1F && a == 1F ? "" : String.format(" tint %.2f,%.2f,%.2f,%.2f", r, g, b, a);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
        drawn.add("sprite " + sprite + " " + rect(x, y, x + w, y + h) + tint);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int textureWidth, int textureHeight) {
        drawn.add("blit " + texture + " " + rect(x, y, x + w, y + h) + tint);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text \"%s\" at %s #%08X", text, at(x, y), color));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
