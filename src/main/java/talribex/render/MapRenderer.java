/*
 * Draws the map view with GuiGraphics and keeps no state between calls. drawBorder and drawMap
 * fill a MapShape, tile region textures clipped to it, then add the grid and scanlines.
 * drawMarkers, drawPoints and drawWaypoints place tinted sprites, and each returns the element
 * under the mouse. drawWaypointArrows marks waypoints that fall outside the shape. Every method
 * projects world x/z to the screen as shape center plus (world minus view center) times zoom, and
 * offsets block coordinates by 0.5 to hit the block's middle. Each icon flushes the batch and
 * restores the pose and color, so draw order alone decides what ends up on top.
 */
package talribex.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import talribex.Config;
import talribex.MapStyle;
import talribex.TalriBex;
import talribex.map.MapRegion;
import talribex.map.MapStore;
import talribex.poi.MapPoints;
import talribex.poi.Waypoints;
import talribex.structure.StructureMarkers;

/**
 * Stateless drawing for the whole map view: terrain, scanlines, player, points, structure markers and user waypoints.
 */
public final class MapRenderer {
    private static final ResourceLocation PLAYER_ARROW = TalriBex.id("mapelements/player_arrow");
    private static final ResourceLocation DIAMOND = TalriBex.id("mapelements/diamond");
    private static final ResourceLocation VILLAGE = TalriBex.id("mapelements/village");
    private static final ResourceLocation UNDISCOVERED = TalriBex.id("mapelements/undiscovered");
    private static final ResourceLocation WAYPOINT = TalriBex.id("mapelements/waypoint");
    private static final ResourceLocation WAYPOINT_DIRECTION = TalriBex.id("mapelements/waypoint_direction");
    private static final ResourceLocation WAYSTONE = TalriBex.id("mapelements/waystone");

    /**
     * Used both as the drawn icon size and as the side of the square hover box in isNear, which
     * reaches 5.5 px from the icon center.
     */
    private static final float ICON_SIZE = 11F;
    /**
     * Edge arrows are smaller than icons, and drawWaypointArrows pulls them in from the border by
     * 0.6 of this size, which is 5.4 px.
     */
    private static final float ARROW_SIZE = 9F;
    // Brightest channel value in the sprites; tints are scaled by 255 / this so that pixel lands on the configured color.
    private static final float SPRITE_WHITE = 207F;

    private MapRenderer() {
    }

    /**
     * Three fills stacked largest first, each covering the middle of the one before. With border 4
     * the result is dark from 4 to 3 px out, light from 3 to 1 px out, and a dark 1 px outline
     * hugging the map area, which drawMap then paints over.
     */
    public static void drawBorder(GuiGraphics graphics, MapShape.Kind kind, int x, int y, int size, int border) {
        MapShape.of(kind, x, y, size, border).fill(graphics, 0xFF121212);
        MapShape.of(kind, x, y, size, border - 1).fill(graphics, 0xFF3A3A3A);
        MapShape.of(kind, x, y, size, 1F).fill(graphics, 0xFF1E1E1E);
    }

    public static void drawMap(GuiGraphics graphics, MapStore store, MapStyle style, MapShape shape, double centerX, double centerZ, float zoom, boolean showGrid, boolean scanlines) {
        shape.fill(graphics, style.background);

        // Half the shape's width in world blocks; a 128 px wide shape at zoom 2 gives 32 blocks.
        double halfW = (shape.maxX() - shape.minX()) / 2D / zoom;
        double halfH = (shape.maxY() - shape.minY()) / 2D / zoom;
        // floorDiv sends negative coordinates to the region below, so world x -1 falls in region
        // -1, not 0.
        int minRegionX = Math.floorDiv((int) Math.floor(centerX - halfW), MapRegion.SIZE);
        int maxRegionX = Math.floorDiv((int) Math.floor(centerX + halfW), MapRegion.SIZE);
        int minRegionZ = Math.floorDiv((int) Math.floor(centerZ - halfH), MapRegion.SIZE);
        int maxRegionZ = Math.floorDiv((int) Math.floor(centerZ + halfH), MapRegion.SIZE);

        // Side of one region texture in screen pixels at this zoom.
        float texSize = MapRegion.SIZE * zoom;
        for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++) {
            for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
                MapRegion region = store.regionForRender(regionX, regionZ);
                // Regions that are absent or hold no data are skipped, so the background fill
                // shows through.
                if (region == null || !region.hasData()) {
                    continue;
                }
                ResourceLocation texture = store.prepareTexture(region, style);
                // Screen position of the region's top-left world corner.
                float sx = shape.centerX + (float) ((regionX * MapRegion.SIZE - centerX) * zoom);
                float sy = shape.centerY + (float) ((regionZ * MapRegion.SIZE - centerZ) * zoom);
                shape.blitClipped(graphics, texture, sx, sy, sx + texSize, sy + texSize);
            }
        }

        // Grid lines run every 16 blocks and only at zoom 0.5 or higher, which keeps them at least
        // 8 px apart.
        if (showGrid && zoom >= 0.5F) {
            int lineColor = MapStyle.withAlpha(style.frame, 48);
            // First multiple of 16 at or right of the view's left edge: for an edge at -37.5,
            // ceil(-2.34) is -2, giving -32.
            int firstX = (int) Math.ceil((centerX - halfW) / 16D) * 16;
            for (int wx = firstX; wx <= centerX + halfW; wx += 16) {
                int sx = Math.round(shape.centerX + (float) ((wx - centerX) * zoom));
                // Sampling at the pixel-column center clips each line to the shape's vertical
                // extent in that column; a null span means the column misses the shape.
                float[] span = shape.spanAtX(sx + 0.5F);
                if (span != null) {
                    graphics.fill(sx, Math.round(span[0]), sx + 1, Math.round(span[1]), lineColor);
                }
            }
            int firstZ = (int) Math.ceil((centerZ - halfH) / 16D) * 16;
            for (int wz = firstZ; wz <= centerZ + halfH; wz += 16) {
                int sy = Math.round(shape.centerY + (float) ((wz - centerZ) * zoom));
                float[] span = shape.spanAtY(sy + 0.5F);
                if (span != null) {
                    graphics.fill(Math.round(span[0]), sy, Math.round(span[1]), sy + 1, lineColor);
                }
            }
        }

        // Every other screen row gets a translucent black strip trimmed to the shape's width on
        // that row.
        if (scanlines) {
            for (int y = (int) Math.floor(shape.minY()); y < shape.maxY(); y += 2) {
                float[] span = shape.spanAtY(y + 0.5F);
                if (span != null) {
                    graphics.fill(Math.round(span[0]), y, Math.round(span[1]), y + 1, 0x28000000);
                }
            }
        }
        // Draws the batched grid and scanline fills before callers issue further draws.
        graphics.flush();
    }

    public static void drawPlayer(GuiGraphics graphics, float x, float y, float yaw, float size, int color) {
        // The sprite is rotated by the yaw plus a half turn.
        icon(graphics, PLAYER_ARROW, x, y, size, color, yaw + 180F);
    }

    /**
     * The sprite is drawn as a 16x16 quad centered on the origin, then scaled to size. Because the
     * translate comes first, rotation turns the icon about its own center.
     */
    private static void icon(GuiGraphics graphics, ResourceLocation sprite, float cx, float cy, float size, int color, float degrees) {
        // Scales the RGB by 255/207 (about 1.23), so the sprite's brightest pixel reaches the
        // requested color; alpha is taken unscaled from color.
        int tint = (color & 0xFF000000) | (MapStyle.scale(color, 255F / SPRITE_WHITE) & 0xFFFFFF);
        // Flushing first keeps earlier batched draws from picking up this pose and tint.
        graphics.flush();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0F);
        if (degrees != 0F) {
            pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        }
        pose.scale(size / 16F, size / 16F, 1F);
        graphics.setColor(((tint >> 16) & 0xFF) / 255F, ((tint >> 8) & 0xFF) / 255F, (tint & 0xFF) / 255F, (tint >>> 24) / 255F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blitSprite(sprite, -8, -8, 16, 16);
        RenderSystem.disableBlend();
        // Resets the tint so later draws are not colored by this icon.
        graphics.setColor(1F, 1F, 1F, 1F);
        pose.popPose();
    }

    /**
     * Scissors to the shape's bounding box only. An icon whose center passes contains can still
     * overhang a hexagon or circle edge inside that box.
     */
    private static void enableScissor(GuiGraphics graphics, MapShape shape) {
        graphics.flush();
        graphics.enableScissor(
                (int) Math.floor(shape.minX()),
                (int) Math.floor(shape.minY()),
                (int) Math.ceil(shape.maxX()),
                (int) Math.ceil(shape.maxY())
        );
    }

    /**
     * Hidden structure ids are skipped, as are markers whose centers fall outside the shape. When
     * icons overlap under the mouse, the last one iterated wins the hover, since each match
     * overwrites hovered. Only discovered markers get a specific sprite and a label; undiscovered
     * ones show a generic sprite with no label.
     */
    public static @Nullable StructureMarkers.Marker drawMarkers(GuiGraphics graphics, Font font, StructureMarkers structures, MapStyle style, MapShape shape, double centerX, double centerZ, float zoom, boolean labels, int mouseX, int mouseY) {
        StructureMarkers.Marker hovered = null;
        enableScissor(graphics, shape);

        for (StructureMarkers.Marker marker : structures.all()) {
            if (Config.isStructureHidden(marker.id)) {
                continue;
            }
            float x = shape.centerX + (float) ((marker.x() + 0.5D - centerX) * zoom);
            float y = shape.centerY + (float) ((marker.z() + 0.5D - centerZ) * zoom);
            if (!shape.contains(x, y)) {
                continue;
            }
            if (isNear(mouseX, mouseY, x, y)) {
                hovered = marker;
            }
            if (marker.discovered()) {
                // The sprite is picked by whether the id path contains "village".
                ResourceLocation sprite = marker.id.getPath().contains("village") ? VILLAGE : DIAMOND;
                icon(graphics, sprite, x, y, ICON_SIZE, style.high, 0F);
                if (labels) {
                    label(graphics, font, marker.name(), x, y, style);
                }
            } else {
                icon(graphics, UNDISCOVERED, x, y, ICON_SIZE, style.high, 0F);
            }
        }

        // Flushes while the scissor is still on, so the queued icons and labels are clipped.
        graphics.flush();
        graphics.disableScissor();
        return hovered;
    }

    public static @Nullable MapPoints.Point drawPoints(GuiGraphics graphics, Font font, ResourceKey<Level> dimension, MapStyle style, MapShape shape, double centerX, double centerZ, float zoom, boolean labels, int mouseX, int mouseY) {
        MapPoints.Point hovered = null;
        enableScissor(graphics, shape);
        for (MapPoints.Point point : MapPoints.all()) {
            // Dimensions are compared by reference, not with equals.
            if (point.dimension() != dimension) {
                continue;
            }
            float x = shape.centerX + (float) ((point.pos().getX() + 0.5D - centerX) * zoom);
            float y = shape.centerY + (float) ((point.pos().getZ() + 0.5D - centerZ) * zoom);
            if (!shape.contains(x, y)) {
                continue;
            }
            if (isNear(mouseX, mouseY, x, y)) {
                hovered = point;
            }
            icon(graphics, WAYSTONE, x, y, ICON_SIZE, style.high, 0F);
            if (labels) {
                label(graphics, font, point.name().getString(), x, y, style);
            }
        }
        graphics.flush();
        graphics.disableScissor();
        return hovered;
    }

    public static @Nullable Waypoints.Waypoint drawWaypoints(GuiGraphics graphics, Font font, List<Waypoints.Waypoint> waypoints, @Nullable Waypoints.Waypoint ghost, MapStyle style, MapShape shape, double centerX, double centerZ, float zoom, boolean labels, int mouseX, int mouseY) {
        Waypoints.Waypoint hovered = null;
        enableScissor(graphics, shape);
        // The list is copied so the ghost can be appended without changing the caller's list;
        // being appended, the ghost is drawn last and sits on top.
        List<Waypoints.Waypoint> all = new ArrayList<>(waypoints);
        if (ghost != null) {
            all.add(ghost);
        }
        for (Waypoints.Waypoint waypoint : all) {
            float x = shape.centerX + (float) ((waypoint.x() + 0.5D - centerX) * zoom);
            float y = shape.centerY + (float) ((waypoint.z() + 0.5D - centerZ) * zoom);
            if (!shape.contains(x, y)) {
                continue;
            }
            // The ghost is compared by identity and is never reported as hovered.
            if (waypoint != ghost && isNear(mouseX, mouseY, x, y)) {
                hovered = waypoint;
            }
            // The ghost is drawn at alpha 0x99 so it reads as a preview.
            icon(graphics, WAYPOINT, x, y, ICON_SIZE, waypoint == ghost ? MapStyle.withAlpha(style.high, 0x99) : style.high, 0F);
            if (labels) {
                label(graphics, font, waypoint.name(), x, y, style);
            }
        }
        graphics.flush();
        graphics.disableScissor();
        return hovered;
    }

    /// Draws an arrow from the clip edge toward each user waypoint that falls outside the map area.
    public static void drawWaypointArrows(GuiGraphics graphics, List<Waypoints.Waypoint> waypoints, MapStyle style, MapShape shape, double centerX, double centerZ, float zoom) {
        for (Waypoints.Waypoint waypoint : waypoints) {
            // dx and dy are the waypoint's offset from the shape center in screen pixels. No
            // scissor is set here, so arrows may draw over the border.
            float dx = (float) ((waypoint.x() + 0.5D - centerX) * zoom);
            float dy = (float) ((waypoint.z() + 0.5D - centerZ) * zoom);
            if (shape.contains(shape.centerX + dx, shape.centerY + dy)) {
                continue;
            }
            // A null edge point means no exit was found, for example at zero offset, so no arrow
            // is drawn.
            float[] edge = shape.edgePoint(dx, dy, ARROW_SIZE * 0.6F);
            if (edge == null) {
                continue;
            }
            // With screen y growing downward, this angle is 0 for a waypoint straight above and 90
            // for one directly to the right, since atan2(1, 0) is 90.
            float degrees = (float) Math.toDegrees(Math.atan2(dx, -dy));
            icon(graphics, WAYPOINT_DIRECTION, edge[0], edge[1], ARROW_SIZE, style.high, degrees);
        }
    }

    private static boolean isNear(int mouseX, int mouseY, float x, float y) {
        float size = ICON_SIZE / 2F;
        // The box test is inclusive, so the mouse counts as near within 5.5 px on each axis.
        return Math.abs(mouseX - x) <= size && Math.abs(mouseY - y) <= size;
    }

    private static void label(GuiGraphics graphics, Font font, String text, float x, float y, MapStyle style) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(0F, 0F, 1F);
        // The label starts 2 px past the icon's right edge (x + 5.5 + 2) and 4 px above center.
        // The z translate of 1 puts it in front of the icons, and the text is drawn without a
        // shadow.
        graphics.drawString(font, text, Math.round(x + ICON_SIZE / 2F + 2F), Math.round(y - 4F), style.text, false);
        pose.popPose();
    }

    public static String layerLabel(MapStore world) {
        return world.isLayered() ? "LEVEL Y" + world.layerY() : "SURFACE";
    }
}
