package talribex;

/**
 * Resolved map palette. Built from one theme color, shaded outward for the
 * darker terrain, plus the shading settings from {@link Config}.
 */
public final class MapStyle {

    /** Rebuilt when something that affects the palette changes. */
    private static volatile boolean dirty = true;
    private static MapStyle current;

    public static MapStyle get() {
        // The flag is cleared before the rebuild, so a markDirty that arrives from another thread
        // during the build still forces one more rebuild later.
        if (dirty || current == null) {
            dirty = false;
            current = new MapStyle();
        }
        return current;
    }

    public static void markDirty() { dirty = true; }

    public final int background;
    public final int low;
    public final int high;
    public final int water;
    public final int edge;
    public final int wall;
    public final int contour;
    public final int player;
    public final int frame;
    public final int text;

    /** Heights the low/high colors map to. */
    public final int surfaceMinY, surfaceMaxY;
    public final float hillshade;
    public final int contourInterval;
    public final int edgeThreshold;
    public final int layerEdgeThreshold;
    public final boolean showTrees;

    private MapStyle() {
        int t = Config.currentTheme().color();
        high = t;
        // With a gamma of 1.6 the mid tones get darker before the scale. For a channel at 255 the
        // result is the brightness times 255; at 128 it is about 0.33 of that.
        low = shade(t, 0.20f, 1.6f);
        background = shade(t, 0.04f, 1.6f);
        water = shade(t, 0.12f, 1.6f);
        wall = shade(t, 0.08f, 1.6f);
        // The contour and frame colors share the background's gamma, so they stay in the same hue
        // family but sit much brighter.
        contour = shade(t, 0.8f, 1.6f);
        frame = shade(t, 1.0f, 1.6f);
        text = shade(t, 1.0f, 1.2f);
        // Mixes the theme color with white: 0.55 gives a light outline and 0.85 gives a near-white
        // player marker.
        edge = lerp(t, 0xFFFFFFFF, 0.55f);
        player = lerp(t, 0xFFFFFFFF, 0.85f);

        int min = Config.get(Config.SURFACE_MIN_Y), max = Config.get(Config.SURFACE_MAX_Y);
        surfaceMinY = Math.min(min, max);
        // A reversed or equal pair still gives a nonzero span: min 100 and max 50 become a range
        // of 50 to 101, and 100 and 100 become 100 to 101.
        surfaceMaxY = Math.max(max, min + 1);
        hillshade = Config.get(Config.HILLSHADE).floatValue();
        contourInterval = Config.get(Config.CONTOUR_INTERVAL);
        edgeThreshold = Config.get(Config.EDGE_THRESHOLD);
        layerEdgeThreshold = Config.get(Config.LAYER_EDGE_THRESHOLD);
        showTrees = Config.get(Config.SHOW_TREES);
    }

    // --- Color math ---

    /** Applies a gamma curve to each channel, then scales it by brightness. */
    public static int shade(int c, float brightness, float gamma) {
        int r = (int) (Math.pow((c >> 16 & 0xFF) / 255.0, gamma) * brightness * 255);
        int g = (int) (Math.pow((c >> 8 & 0xFF) / 255.0, gamma) * brightness * 255);
        int b = (int) (Math.pow((c & 0xFF) / 255.0, gamma) * brightness * 255);
        // The clamp matters only when brightness is above 1; the alpha of the input is always
        // thrown away.
        return 0xFF000000 | Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
    }

    /** RGB-interpolates between two colors. */
    public static int lerp(int a, int b, float t) {
        // The input alpha is ignored here, and the result is always opaque.
        int ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | (int) (ar + (br - ar) * t) << 16
                | (int) (ag + (bg - ag) * t) << 8
                | (int) (ab + (bb - ab) * t);
    }

    /** Multiplies RGB by a factor; the result is opaque. */
    public static int scale(int c, float f) {
        int r = Math.min(255, (int) ((c >> 16 & 0xFF) * f));
        int g = Math.min(255, (int) ((c >> 8 & 0xFF) * f));
        int b = Math.min(255, (int) ((c & 0xFF) * f));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** Replaces the alpha byte of an ARGB color. */
    public static int withAlpha(int c, int alpha) { return (alpha << 24) | (c & 0xFFFFFF); }
}
