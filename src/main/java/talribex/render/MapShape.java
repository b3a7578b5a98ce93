/*
 * Holds a convex polygon in screen space as parallel vertex arrays plus a center point; the
 * vertices are never modified after construction. Factories build a square, a pointy-top hexagon
 * or a 48-sided circle, optionally grown or shrunk around a box. The queries (bounds, contains,
 * spans, edgePoint) walk the vertices as a closed loop, with the last vertex joined to the first.
 * fill and blitClipped emit triangle fans from the first vertex, which covers the area correctly
 * only because the polygon is convex. blitClipped first cuts the polygon down to the texture
 * square with Sutherland-Hodgman clipping.
 */
package talribex.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * A convex polygon in window space used to clip map rendering to the minimap area (SQUARE / HEXAGON / CIRCLE).
 */
public final class MapShape {
    public enum Kind {
        SQUARE,
        HEXAGON,
        CIRCLE
    }

    /**
     * Each circle segment spans 7.5 degrees.
     */
    private static final int CIRCLE_SEGMENTS = 48;

    /**
     * Vertex i is (xs[i], ys[i]), and consecutive entries form the edges, so the order matters.
     */
    private final float[] xs;
    private final float[] ys;
    /**
     * The origin for world-to-screen projection in MapRenderer and for the rays cast in edgePoint.
     */
    public final float centerX;
    public final float centerY;

    private MapShape(float[] xs, float[] ys, float centerX, float centerY) {
        this.xs = xs;
        this.ys = ys;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public static MapShape rect(float x, float y, float width, float height) {
        // Vertices run top-left, bottom-left, bottom-right, top-right.
        return new MapShape(new float[] {x, x, x + width, x + width}, new float[] {y, y + height, y + height, y}, x + width / 2F, y + height / 2F);
    }

    /// A shape for `kind` occupying a `size`-box at `(x, y)`, grown outward by `grow` pixels (negative shrinks it).
    public static MapShape of(Kind kind, float x, float y, float size, float grow) {
        float centerX = x + size / 2F;
        float centerY = y + size / 2F;
        float radius = size / 2F + grow;
        return switch (kind) {
            case SQUARE -> rect(x - grow, y - grow, size + 2F * grow, size + 2F * grow);
            // A start angle of 90 puts a vertex straight above the center, because regular
            // subtracts the sine.
            case HEXAGON -> regular(centerX, centerY, radius, 6, 90F);
            case CIRCLE -> regular(centerX, centerY, radius, CIRCLE_SEGMENTS, 0F);
        };
    }

    /**
     * Angles increase from startAngle, and with y negated the vertices run counterclockwise on
     * screen.
     */
    private static MapShape regular(float centerX, float centerY, float radius, int sides, float startAngle) {
        float[] xs = new float[sides];
        float[] ys = new float[sides];
        for (int i = 0; i < sides; i++) {
            double angle = Math.toRadians(startAngle + 360D * i / sides);
            xs[i] = centerX + (float) (Math.cos(angle) * radius);
            ys[i] = centerY - (float) (Math.sin(angle) * radius);
        }
        return new MapShape(xs, ys, centerX, centerY);
    }

    /**
     * Bounds are recomputed on each call by scanning every vertex.
     */
    public float minX() {
        float min = Float.MAX_VALUE;
        for (float x : xs) {
            min = Math.min(min, x);
        }
        return min;
    }

    public float maxX() {
        float max = -Float.MAX_VALUE;
        for (float x : xs) {
            max = Math.max(max, x);
        }
        return max;
    }

    public float minY() {
        float min = Float.MAX_VALUE;
        for (float y : ys) {
            min = Math.min(min, y);
        }
        return min;
    }

    public float maxY() {
        float max = -Float.MAX_VALUE;
        for (float y : ys) {
            max = Math.max(max, y);
        }
        return max;
    }

    /**
     * A point is inside a convex polygon when it lies on the same side of every edge, whichever
     * way the vertices wind. A zero cross product (point on the edge line) counts with either
     * sign, so boundary points are inside.
     */
    public boolean contains(float px, float py) {
        int n = xs.length;
        boolean pos = false;
        boolean neg = false;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float side = (xs[j] - xs[i]) * (py - ys[i]) - (ys[j] - ys[i]) * (px - xs[i]);
            if (side > 0) {
                pos = true;
            } else if (side < 0) {
                neg = true;
            }
            if (pos && neg) {
                return false;
            }
        }
        return true;
    }

    /// The `[minX, maxX]` horizontal extent of the shape along the scanline `y`, or `null` if it doesn't touch.
    public float[] spanAtY(float y) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float y0 = ys[i];
            float y1 = ys[j];
            // Edges that miss this row are skipped, and so are horizontal edges, which would
            // divide by zero; their endpoints are still reached by the neighbouring edges.
            if (y < Math.min(y0, y1) || y > Math.max(y0, y1) || y0 == y1) {
                continue;
            }
            float x = xs[i] + (y - y0) / (y1 - y0) * (xs[j] - xs[i]);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        // For rect(0, 0, 10, 10) at y 5, the two vertical edges give [0, 10]. No crossing leaves
        // min above max, and the method returns null.
        return minX <= maxX ? new float[] {minX, maxX} : null;
    }

    /// The `[minY, maxY]` vertical extent of the shape along the vertical line `x`, or `null` if it doesn't touch.
    public float[] spanAtX(float x) {
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float x0 = xs[i];
            float x1 = xs[j];
            // Vertical edges are skipped for the same reason as horizontal ones in spanAtY.
            if (x < Math.min(x0, x1) || x > Math.max(x0, x1) || x0 == x1) {
                continue;
            }
            float y = ys[i] + (x - x0) / (x1 - x0) * (ys[j] - ys[i]);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return minY <= maxY ? new float[] {minY, maxY} : null;
    }

    /// The border point where a ray from the center in `(dx, dy)` direction exits the shape, pulled in by `inset` pixels (for edge arrows).
    public float[] edgePoint(float dx, float dy, float inset) {
        // The direction is normalized, so t below is a distance in pixels.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0F) {
            return null;
        }
        float dirX = dx / length;
        float dirY = dy / length;
        float minT = Float.MAX_VALUE;
        int n = xs.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ex = xs[j] - xs[i];
            float ey = ys[j] - ys[i];
            // A near-zero cross product means the edge is parallel to the ray and cannot be
            // crossed.
            float denom = dirX * ey - dirY * ex;
            if (Math.abs(denom) < 1e-6F) {
                continue;
            }
            float px = xs[i] - centerX;
            float py = ys[i] - centerY;
            // t is the distance along the ray and u is the fraction along the edge, both from 2D
            // cross products. The small tolerance on u lets a ray through a vertex still register.
            float t = (px * ey - py * ex) / denom;
            float u = (px * dirY - py * dirX) / denom;
            if (t > 0F && u >= -0.0001F && u <= 1.0001F) {
                // The nearest forward hit is the exit point. For a 100 px square with the ray
                // pointing right, t is 50, and an inset of 5.4 puts the result 44.6 px from the
                // center.
                minT = Math.min(minT, t);
            }
        }
        if (minT == Float.MAX_VALUE) {
            return null;
        }
        // The inset is clamped so the point never passes back through the center.
        float t = Math.max(0F, minT - inset);
        return new float[] {centerX + dirX * t, centerY + dirY * t};
    }

    public void fill(GuiGraphics graphics, int argb) {
        // Flushes pending batched GUI draws so they land before this direct draw.
        graphics.flush();
        Matrix4f matrix = graphics.pose().last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so triangle winding does not matter; draw turns it back on.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // A fan from vertex 0 covers any convex polygon.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < xs.length; i++) {
            buffer.addVertex(matrix, xs[i], ys[i], 0F).setColor(argb);
        }
        draw(buffer);
    }

    /// Draws `texture` as the full square `(x0, y0)-(x1, y1)` window area clipped to this shape, with UVs still mapping that square 0..1.
    public void blitClipped(GuiGraphics graphics, ResourceLocation texture, float x0, float y0, float x1, float y1) {
        // Nothing is drawn when the shape and the square do not overlap.
        float[][] poly = clip(x0, y0, x1, y1);
        if (poly == null) {
            return;
        }
        Matrix4f matrix = graphics.pose().last().pose();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_TEX);
        for (int i = 0; i < poly[0].length; i++) {
            float px = poly[0][i];
            float py = poly[1][i];
            // UVs are each vertex's fraction of the square, so a vertex a quarter of the way
            // across gets u 0.25, and clipping never stretches the texture.
            buffer.addVertex(matrix, px, py, 0F).setUv((px - x0) / (x1 - x0), (py - y0) / (y1 - y0));
        }
        draw(buffer);
    }

    private static void draw(BufferBuilder buffer) {
        MeshData mesh = buffer.build();
        // build can return null when no vertices were added.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /// Sutherland-Hodgman clip of the shape against the square `(x0, y0)-(x1, y1)`, as parallel `x`/`y` arrays - or `null` if nothing remains.
    private float[][] clip(float x0, float y0, float x1, float y1) {
        // Works on copies so the shape's own vertices stay untouched.
        float[] px = Arrays.copyOf(xs, xs.length);
        float[] py = Arrays.copyOf(ys, ys.length);
        float[][] poly = {px, py};
        poly = clipEdge(poly, 0, x0, true);
        poly = clipEdge(poly, 0, x1, false);
        poly = clipEdge(poly, 1, y0, true);
        poly = clipEdge(poly, 1, y1, false);
        // Fewer than three vertices enclose no area.
        return poly[0].length >= 3 ? poly : null;
    }

    /**
     * One Sutherland-Hodgman pass against an axis-aligned line. For each edge a to b it emits a if
     * a is kept, plus the crossing point if exactly one end is kept, so the output has at most 2n
     * vertices. With keepGreater, value 0, a (-2, 0) and b (2, 4), t is 0.5, and the crossing
     * emitted is (0, 2).
     */
    private static float[][] clipEdge(float[][] poly, int axis, float value, boolean keepGreater) {
        int n = poly[0].length;
        // An empty polygon passes straight through, so the remaining passes do nothing.
        if (n == 0) {
            return poly;
        }
        float[] ox = new float[n * 2];
        float[] oy = new float[n * 2];
        int count = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ax = poly[0][i];
            float ay = poly[1][i];
            float bx = poly[0][j];
            float by = poly[1][j];
            float ca = axis == 0 ? ax : ay;
            float cb = axis == 0 ? bx : by;
            boolean aIn = keepGreater ? ca >= value : ca <= value;
            boolean bIn = keepGreater ? cb >= value : cb <= value;
            if (aIn) {
                ox[count] = ax;
                oy[count++] = ay;
            }
            if (aIn != bIn) {
                // The division is safe because aIn and bIn differ, which means ca and cb lie on
                // opposite sides of value and cannot be equal.
                float t = (value - ca) / (cb - ca);
                ox[count] = ax + (bx - ax) * t;
                oy[count++] = ay + (by - ay) * t;
            }
        }
        return new float[][] {Arrays.copyOf(ox, count), Arrays.copyOf(oy, count)};
    }
}
