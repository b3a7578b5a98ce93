package talribex.render;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

import talribex.Config;
import talribex.MapStyle;
import talribex.map.MapManager;

/**
 * Renders the persistent in-HUD minimap: the map data inside a {@link #BORDER}-pixel frame,
 * with an optional coordinate line below. It is hidden when turned off, while any screen is
 * open, with the HUD hidden, or while the debug screen shows.
 */
public final class MinimapLayer implements LayeredDraw.Layer {

    /**
     * Frame thickness on every side of the map area.
     */
    public static final int BORDER = 3;
    /**
     * Minimum gap between the frame and every screen edge.
     */
    public static final int SCREEN_MARGIN = 4;
    public static final int MIN_SIZE = 32;
    public static final int MAX_SIZE = 512;
    public static final int DEFAULT_SIZE = 96;
    /** Discrete map zoom levels the minimap/editor cycle through. */
    private static final double[] ZOOM_STEPS = {0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0};

    /**
     * Runtime toggle that hides the layer. Unlike {@link Config#MINIMAP_ENABLED} it is never
     * written to disk.
     */
    public static boolean hidden;

    /** The next map-zoom step above/below {@code current} (clamped to the ends). */
    public static double stepZoom(double current, boolean zoomIn) {
        // The 1e-6 tolerance means a value already on a step moves to the next one rather than
        // returning itself. An off-step value moves to the nearest step in the requested
        // direction.
        if (zoomIn) {
            for (var z : ZOOM_STEPS) {
                if (z > current + 1.0E-6) {
                    return z;
                }
            }
            // Past the top step the value stays at 8.0, and below the bottom one it stays at 0.25.
            return ZOOM_STEPS[ZOOM_STEPS.length - 1];
        }
        for (var i = ZOOM_STEPS.length - 1; i >= 0; i--) {
            if (ZOOM_STEPS[i] < current - 1.0E-6) {
                return ZOOM_STEPS[i];
            }
        }
        return ZOOM_STEPS[0];
    }

    /** A whole-number zoom reads as {@code "2x"}; a fractional one as {@code "1.5x"}. */
    public static String zoomLabel(double zoom) {
        // Values on the step table always give a short label; other fractions print as Java's
        // double text.
        return (zoom == Math.floor(zoom) ? String.valueOf((int) zoom) : String.valueOf(zoom)) + "x";
    }

    /** Geometry of the frame and the map inside it, at a given size and position. */
    public record Layout(int x, int y, int size, int textHeight) {
        // Frame around the map area, in screen space.
        public int boxX() {
            return x - BORDER;
        }

        public int boxY() {
            return y - BORDER;
        }

        public int boxWidth() {
            return size + BORDER * 2;
        }

        public int boxHeight() {
            return size + BORDER * 2 + textHeight;
        }
    }

    /** The minimap layout for a screen size, map size, relative position, and coordinate line. */
    public static Layout layout(int screenW, int screenH, int size, double relX, double relY, boolean coords) {
        // The coordinate block holds two text lines, 10 pixels apart, plus padding.
        var text = coords ? 22 : 0;
        var boxW = size + BORDER * 2;
        var boxH = size + BORDER * 2 + text;
        // relX 0..1 spans the free width. Example: screen 400, size 96 gives boxW 102 and free
        // 290, so relX 1 puts the frame at 4 + 290 = 294. Free space is floored at 0, so an
        // oversize box sits at the margin.
        var boxX = SCREEN_MARGIN + (int) Math.round(relX * Math.max(0, screenW - SCREEN_MARGIN * 2 - boxW));
        var boxY = SCREEN_MARGIN + (int) Math.round(relY * Math.max(0, screenH - SCREEN_MARGIN * 2 - boxH));
        // The returned x and y are the map area's origin, one BORDER inside the frame.
        return new Layout(boxX + BORDER, boxY + BORDER, size, text);
    }

    /** Converts an absolute frame origin to the [0,1] relative position used by config. */
    public static double[] relativePosition(int screenW, int screenH, Layout layout, int boxX, int boxY) {
        var freeW = screenW - SCREEN_MARGIN * 2 - layout.boxWidth();
        var freeH = screenH - SCREEN_MARGIN * 2 - layout.boxHeight();
        // With no free space every position is the same, so 0 is stored instead of dividing by
        // zero or a negative number.
        var rx = freeW <= 0 ? 0.0 : (boxX - SCREEN_MARGIN) / (double) freeW;
        var ry = freeH <= 0 ? 0.0 : (boxY - SCREEN_MARGIN) / (double) freeH;
        // Clamping keeps frames dragged past the margins inside the screen.
        return new double[] {Math.clamp(rx, 0.0, 1.0), Math.clamp(ry, 0.0, 1.0)};
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var mc = Minecraft.getInstance();
        // The runtime hidden flag and the config switch each hide the layer on their own.
        if (hidden || !Config.get(Config.MINIMAP_ENABLED)) {
            return;
        }
        // Only show when the player can see the game.
        if (mc.options.hideGui || mc.screen != null || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }

        var layout = layout(
                graphics.guiWidth(),
                graphics.guiHeight(),
                Config.get(Config.MINIMAP_SIZE),
                Config.get(Config.MINIMAP_X),
                Config.get(Config.MINIMAP_Y),
                Config.get(Config.SHOW_COORDINATES));

        draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(false), layout, Config.get(Config.MINIMAP_SHAPE),
                Config.get(Config.MINIMAP_ZOOM).floatValue());
    }

    /**
     * Draws the minimap into a {@code layout}: a picture-frame border, the map data clipped
     * to {@code kind}, markers, the player arrow, and the {@code X, Y, Z} + layer line.
     */
    public static void draw(
            GuiGraphics graphics, float partialTick, Layout layout, MapShape.Kind kind, float scale) {
        var mc = Minecraft.getInstance();
        var manager = MapManager.get();
        var player = mc.player;
        // Nothing is drawn until both the map data and a player exist.
        if (manager == null || player == null || manager.style() == null) {
            return;
        }

        var style = manager.style();
        var store = manager.activeStore();
        var x = layout.x();
        var y = layout.y();
        var size = layout.size();
        var pos = player.getPosition(partialTick);
        // The shape is built with rotation 0 and centred on the player, so the map outline never
        // turns.
        var shape = MapShape.of(kind, x, y, size, 0.0F);

        // The map is centred on the player, so the shape stays fixed in screen space.
        MapRenderer.drawBorder(graphics, kind, x, y, size, BORDER);
        MapRenderer.drawMap(graphics, store, style, shape, pos.x, pos.z, scale,
                Config.get(Config.SHOW_GRID), Config.get(Config.SCANLINES));
        if (Config.get(Config.STRUCTURES_ENABLED)) {
            // The -100 mouse coordinates lie off-screen so no hover state is drawn on the HUD;
            // false turns off the full-map-only behaviour these shared renderers take.
            MapRenderer.drawMarkers(graphics, mc.font, manager.structures(), style, shape, pos.x, pos.z, scale, false, -100, -100);
        }
        if (Config.get(Config.SHOW_WAYSTONES)) {
            MapRenderer.drawPoints(graphics, mc.font, player.level().dimension(), style, shape, pos.x, pos.z, scale, false, -100, -100);
        }
        if (Config.get(Config.SHOW_WAYPOINTS)) {
            MapRenderer.drawWaypoints(graphics, mc.font, manager.waypoints().all(), null, style, shape, pos.x, pos.z, scale, false, -100, -100);
            MapRenderer.drawWaypointArrows(graphics, manager.waypoints().all(), style, shape, pos.x, pos.z, scale);
        }
        // The player arrow sits at the shape centre, since the map is centred on the player.
        MapRenderer.drawPlayer(graphics, shape.centerX, shape.centerY, player.getViewYRot(partialTick), 11.0F, style.high);

        if (layout.textHeight() > 0) {
            var coordinates = player.getBlockX() + ", " + player.getBlockY() + ", " + player.getBlockZ();
            var layerText = MapRenderer.layerLabel(store);
            // Text starts 2 pixels below the frame's inner bottom, inside the 22-pixel text block.
            var ty = y + size + BORDER + 2;
            // Centred on the map width; text wider than the map runs past both sides.
            graphics.drawString(mc.font, coordinates, x + (size - mc.font.width(coordinates)) / 2, ty, style.text, true);
            graphics.drawString(mc.font, layerText, x + (size - mc.font.width(layerText)) / 2, ty + 10,
                    MapStyle.scale(style.text, 0.7F), true);
        }
    }
}
