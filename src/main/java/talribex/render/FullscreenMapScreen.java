/*
 * Draws a full-screen map terminal: a 1920x1080 artwork scaled to fit the window, with the map
 * drawn into its map socket, a text readout in its info socket, and controls placed over their
 * sockets. init computes the scale and offset that px and py use for every placement, so it must
 * run before render or any input handler. Each frame recenters on the player while following,
 * draws the map layers and records the waypoint and marker under the cursor, which the mouse
 * handlers then act on. Waypoint edits go through one pending change that the Confirm and Decline
 * lights, Enter or Escape resolve, while typed characters edit a pending name. Dragging pans and
 * stops following, and scrolling zooms, around the cursor when not following.
 */
package talribex.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import talribex.ClientEvents;
import talribex.Config;
import talribex.MapStyle;
import talribex.TalriBex;
import talribex.map.MapManager;
import talribex.map.MapRegion;
import talribex.map.MapStore;
import talribex.poi.MapPoints;
import talribex.poi.Waypoints;
import talribex.structure.StructureMarkers;

/**
 * The terminal screen, drawn from the {@code mapgui.png} terminal artwork.
 *
 * <p>The artwork is 1920x1080, fit to the screen at 85% with its aspect kept, and centered.
 * Everything is placed from a known position on the artwork via the {@link #px} and {@link #py}
 * helpers so the map and controls line up with their sockets at any window size.</p>
 *
 * <p>The map follows the player until it is dragged, which pans the view. The follow indicator
 * reads lit while following and recenters on click.</p>
 */
public final class FullscreenMapScreen extends Screen {

    private static final ResourceLocation PANEL =
            TalriBex.id("textures/gui/mapgui.png");

    /** The panel artwork, in artwork pixels. */
    private static final int PANEL_W = 1920;
    private static final int PANEL_H = 1080;

    /** INFO SCREEN socket (artwork px): left, top, right, bottom. */
    private static final int[] INFO_SCREEN = {57, 43, 474, 320};
    /** MAP SCREEN socket (artwork px): left, top, right, bottom. */
    private static final int[] MAP_SCREEN = {527, 43, 1849, 739};
    /** Power-switch socket center (artwork px). */
    private static final int SWITCH_X = 265;
    private static final int SWITCH_Y = 538;
    /**
     * Side of the switch's square hit area in artwork pixels, scaled by place like every other
     * control.
     */
    private static final int SWITCH_SIZE = 237;
    /** Six top lights: theme, follow, waypoint, -, confirm (green), decline (red). */
    private static final int[] LIGHT_SLOTS = {262, 537, 825, 1100, 1412, 1697};
    /**
     * Shared artwork y center of the light strip; each light's x comes from LIGHT_SLOTS.
     */
    private static final int LIGHTS_Y = 897;
    private static final int LIGHT_SIZE = 215;

    /** Factor below 1 leaves margin around the art. */
    private static final float PANEL_FILL = 0.85F;

    /**
     * Inset of the info text from the socket edges, in artwork pixels; drawInfo scales it and
     * keeps at least 2 screen pixels.
     */
    private static final int INFO_PADDING = 22;
    /**
     * Screen-pixel distance a left press must travel before it counts as a drag, so a slightly
     * shaky click still counts as a click on a waypoint.
     */
    private static final double DRAG_THRESHOLD = 3.0;

    /** Static, so the zoom level persists between openings of the screen. */
    private static float zoom = 2.0F;
    /**
     * Zoom is screen pixels per block, since world offsets are multiplied by it; 0.125 fits 8
     * blocks in a pixel and 16 gives each block 16 pixels.
     */
    private static final float MIN_ZOOM = 0.125F;
    private static final float MAX_ZOOM = 16.0F;

    /** The view center in world coordinates; follows the player until the map is dragged. */
    private double centerX;
    private double centerZ;
    /**
     * While true, render overwrites centerX and centerZ with the player's position every frame.
     */
    private boolean follow = true;

    /** Drag-to-pan, and place/delete waypoints. */
    private boolean pressedOnMap;
    /**
     * Set once the cursor passes DRAG_THRESHOLD during a map press; mouseReleased then treats the
     * press as a pan rather than a click.
     */
    private boolean dragged;
    private double pressX;
    private double pressY;
    /**
     * Screen position of the artwork's top-left corner and the artwork-to-screen factor, all
     * computed in init.
     */
    private float panelX;
    private float panelY;
    private float scale;

    /**
     * Mirrors the placed widgets so render can draw them; cleared in init so a rebuild after a
     * resize does not keep stale entries.
     */
    private final List<TerminalControls.Control> controls = new ArrayList<>();
    private TerminalControls.Control confirmLight;
    private TerminalControls.Control declineLight;
    /**
     * Refreshed on every render, so click handlers act on whatever was under the cursor in the
     * last frame drawn.
     */
    private Waypoints.@Nullable Waypoint hoveredWaypoint;
    private StructureMarkers.@Nullable Marker hoveredMarker;

    /** The waypoint change awaiting Confirm or Decline. */
    @Nullable
    private Pending pending;

    /**
     * At most one waypoint change waits at a time; starting another replaces it without saving.
     */
    private sealed interface Pending permits AddWaypoint, DeleteWaypoint {
    }

    /**
     * The name is a mutable StringBuilder so charTyped and Backspace can edit it in place inside
     * the immutable record.
     */
    private record AddWaypoint(int x, int y, int z, StringBuilder name) implements Pending {
    }

    private record DeleteWaypoint(Waypoints.Waypoint waypoint) implements Pending {
    }

    public FullscreenMapScreen() {
        super(Component.translatable("talribex.map.title"));
    }

    /** Maps an artwork x coordinate to the screen, at any resolution. */
    private float px(float artX) {
        // Example: in a 1920x1080 window scale is 0.85 and panelX is (1920 - 1632) / 2 = 144, so
        // artwork x 527 lands at 144 + 527 * 0.85 = 591.95.
        return panelX + artX * scale;
    }

    private float py(float artY) {
        return panelY + artY * scale;
    }

    private MapShape mapShape() {
        // The map rectangle is 1322 x 696 artwork pixels; at scale 0.85 that is about 1124 x 592
        // screen pixels.
        return MapShape.rect(px(MAP_SCREEN[0]), py(MAP_SCREEN[1]),
                (MAP_SCREEN[2] - MAP_SCREEN[0]) * scale,
                (MAP_SCREEN[3] - MAP_SCREEN[1]) * scale);
    }

    @Nullable
    private Waypoints waypoints() {
        // Null when no map manager exists; callers then do nothing.
        MapManager manager = MapManager.get();
        return manager == null ? null : manager.waypoints();
    }

    @Override
    protected void init() {
        // Fits the whole artwork in both directions, then shrinks it by PANEL_FILL. Example: a
        // 1280x1024 window gives min(0.667, 0.948) * 0.85 = 0.567, so the art is 1088x612,
        // centered at (96, 206).
        scale = Math.min(width / (float) PANEL_W, height / (float) PANEL_H) * PANEL_FILL;
        panelX = (width - PANEL_W * scale) / 2F;
        panelY = (height - PANEL_H * scale) / 2F;
        controls.clear();

        // The switch is placed first, so hoveredControl finds it before the lights when their
        // areas overlap.
        place(new TerminalControls.ViewSwitch(), SWITCH_X, SWITCH_Y, SWITCH_SIZE);
        // Theme first: it leads the light strip.
        place(new TerminalControls.ThemeLight(), LIGHT_SLOTS[0], LIGHTS_Y, LIGHT_SIZE);
        place(new TerminalControls.Indicator("Follow",
                        "Lit while the map follows you. Click or press Space to recenter."
                                + " Drag the map to pan, scroll to zoom.",
                        () -> follow, () -> follow = true), LIGHT_SLOTS[1], LIGHTS_Y, LIGHT_SIZE);
        place(new TerminalControls.Indicator("Waypoint",
                        "Add a waypoint where you're standing. Right-click the map to add one"
                                + " anywhere.",
                        () -> true, this::addWaypointHere), LIGHT_SLOTS[2], LIGHTS_Y, LIGHT_SIZE);
        // Kept in fields so drawInfo can tell when the cursor is over Confirm or Decline during a
        // pending change; both are lit only while a change is pending.
        confirmLight = new TerminalControls.Indicator("Confirm", this::confirmDescription,
                () -> pending != null, this::confirm, TerminalControls.Indicator.GREEN);
        declineLight = new TerminalControls.Indicator("Decline", this::declineDescription,
                () -> pending != null, this::decline, TerminalControls.Indicator.RED);
        place(confirmLight, LIGHT_SLOTS[4], LIGHTS_Y, LIGHT_SIZE);
        place(declineLight, LIGHT_SLOTS[5], LIGHTS_Y, LIGHT_SIZE);
    }

    private void place(TerminalControls.Control control, float artCenterX, float artCenterY,
            int artSize) {
        // Rounds the scaled size once and centers it on the socket. Example: 215 * 0.85 = 182.75
        // rounds to 183, so a light at artwork x 537 starts at round(600.45 - 91.5) = 509.
        int size = Math.round(artSize * scale);
        control.place(Math.round(px(artCenterX) - size / 2F),
                Math.round(py(artCenterY) - size / 2F), size);
        controls.add(control);
        // Registers the control as a child so super.mouseClicked dispatches clicks to it; render
        // draws it from the controls list because it does not call super.render.
        addRenderableWidget(control);
    }

    private void addWaypointHere() {
        LocalPlayer player = minecraft.player;
        Waypoints waypoints = waypoints();
        if (player == null || waypoints == null) {
            return;
        }
        // Only proposes the waypoint at the player's block position; nothing is saved until
        // confirm.
        startAdd(player.getBlockX(), player.getBlockY(), player.getBlockZ(),
                waypoints.nextDefaultName());
    }

    private void startAdd(int x, int y, int z, String name) {
        // The name starts as a suggestion the player can edit before confirming.
        pending = new AddWaypoint(x, y, z, new StringBuilder(name));
    }

    private void confirm() {
        // With no waypoint store the pending change stays in place instead of being dropped.
        Waypoints waypoints = waypoints();
        if (waypoints == null) {
            return;
        }
        if (pending instanceof AddWaypoint add) {
            String name = add.name().toString().trim();
            // A name left blank or all spaces falls back to the next default name at save time.
            waypoints.add(new Waypoints.Waypoint(name.isEmpty() ? waypoints.nextDefaultName()
                    : name, add.x(), add.y(), add.z()));
        } else if (pending instanceof DeleteWaypoint delete) {
            waypoints.remove(delete.waypoint());
        }
        pending = null;
    }

    private void decline() {
        pending = null;
    }

    /**
     * Read through a method reference, so the light's text follows the pending state whenever it
     * is asked for.
     */
    private String confirmDescription() {
        if (pending instanceof AddWaypoint) {
            return "Confirm: save the waypoint";
        }
        if (pending instanceof DeleteWaypoint) {
            return "Confirm: delete the waypoint";
        }
        return "Confirms waypoint changes. Nothing to confirm right now.";
    }

    private String declineDescription() {
        if (pending instanceof AddWaypoint) {
            return "Decline: discard the waypoint";
        }
        if (pending instanceof DeleteWaypoint) {
            return "Decline: keep the waypoint";
        }
        return "Cancels waypoint changes. Nothing to cancel right now.";
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen, so the player's position and
        // the follow center keep updating.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel art is the background.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MapManager manager = MapManager.get();
        LocalPlayer player = minecraft.player;
        if (manager == null || player == null || manager.style() == null) {
            // The map disappeared under us: close rather than draw a blank terminal.
            onClose();
            return;
        }
        MapStyle style = manager.style();
        MapStore store = manager.activeStore();
        Vec3 pos = player.getPosition(partialTick);

        // The position is interpolated by partialTick, so following stays smooth between ticks.
        if (follow) {
            centerX = pos.x;
            centerZ = pos.z;
        }

        // Under the panel art: the style's background and scanlines fill the INFO SCREEN socket.
        int ix0 = (int) Math.floor(px(INFO_SCREEN[0]));
        int iy0 = (int) Math.floor(py(INFO_SCREEN[1]));
        int ix1 = (int) Math.ceil(px(INFO_SCREEN[2]));
        int iy1 = (int) Math.ceil(py(INFO_SCREEN[3]));
        graphics.fill(ix0, iy0, ix1, iy1, style.background);
        if (Config.get(Config.SCANLINES)) {
            for (int y = iy0; y < iy1; y += 2) {
                // Darkens every other one-pixel row with a translucent black, giving a scanline
                // effect.
                graphics.fill(ix0, y, ix1, y + 1, 0x28000000);
            }
        }
        MapShape shape = mapShape();
        // Labels are drawn only from zoom 0.5 up, at least one pixel per two blocks.
        boolean labels = zoom >= 0.5F;
        MapRenderer.drawMap(graphics, store, style, shape, centerX, centerZ, zoom,
                Config.get(Config.SHOW_GRID), Config.get(Config.SCANLINES));
        // Cleared each frame so that with structures turned off no stale marker stays hovered for
        // the click handlers.
        hoveredMarker = null;
        if (Config.get(Config.STRUCTURES_ENABLED)) {
            hoveredMarker = MapRenderer.drawMarkers(graphics, font, manager.structures(), style,
                    shape, centerX, centerZ, zoom, labels, mouseX, mouseY);
        }
        MapPoints.Point hoveredPoint = null;
        if (Config.get(Config.SHOW_WAYSTONES)) {
            hoveredPoint = MapRenderer.drawPoints(graphics, font, player.level().dimension(),
                    style, shape, centerX, centerZ, zoom, labels, mouseX, mouseY);
        }
        // A pending add is drawn as a preview waypoint carrying the name typed so far.
        Waypoints.Waypoint ghost = pending instanceof AddWaypoint add
                ? new Waypoints.Waypoint(add.name().toString(), add.x(), add.y(), add.z()) : null;
        hoveredWaypoint = MapRenderer.drawWaypoints(graphics, font, manager.waypoints().all(),
                ghost, style, shape, centerX, centerZ, zoom, labels, mouseX, mouseY);
        // World-to-screen: offset from the view center times zoom. Example: zoom 2 with the player
        // 10 blocks east of the center puts the arrow 20 pixels right of the map's middle.
        float arrowX = shape.centerX + (float) ((pos.x - centerX) * zoom);
        float arrowY = shape.centerY + (float) ((pos.z - centerZ) * zoom);
        if (shape.contains(arrowX, arrowY)) {
            MapRenderer.drawPlayer(graphics, arrowX, arrowY, player.getViewYRot(partialTick), 13,
                    style.high);
        }
        // Flushes the batched map drawing before the pose and blend state change, so the map is
        // drawn beneath the artwork.
        graphics.flush();

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Under this transform the artwork is blitted at its own 1920x1080 size and ends up at
        // panelX, panelY scaled by scale.
        pose.translate(panelX, panelY, 0);
        pose.scale(scale, scale, 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(PANEL, 0, 0, 0F, 0F, PANEL_W, PANEL_H, PANEL_W, PANEL_H);
        RenderSystem.disableBlend();
        pose.popPose();

        // Drawn after the artwork so the readout text sits on top of it.
        drawInfo(graphics, style, store, player, mouseX, mouseY, hoveredPoint);

        for (TerminalControls.Control control : controls) {
            control.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** INFO SCREEN: control details on hover, otherwise location readouts. Text wraps.
     *  A waypoint under the cursor wins over coordinates. */
    private void drawInfo(GuiGraphics graphics, MapStyle style, MapStore store, LocalPlayer player,
            int mouseX, int mouseY, @Nullable MapPoints.Point point) {
        // Priority: a pending add, then a pending delete, then a hovered control, then a hovered
        // waypoint, then map coordinates under the cursor, then the player's location.
        List<String> lines = new ArrayList<>();
        Component heading;
        TerminalControls.Control control = hoveredControl(mouseX, mouseY);
        if (pending instanceof AddWaypoint add) {
            heading = Component.literal("New waypoint");
            // Util.getMillis() / 500 flips parity every half second, blinking the underscore
            // cursor.
            boolean cursor = (Util.getMillis() / 500L) % 2L == 0L;
            lines.add(add.name() + (cursor ? "_" : " "));
            lines.add("X " + add.x() + " Y " + add.y() + " Z " + add.z());
            lines.add(control == confirmLight || control == declineLight
                    ? control.description() : "Type a name, then Confirm");
        } else if (pending instanceof DeleteWaypoint delete) {
            heading = Component.literal("Delete: \"" + delete.waypoint().name() + "\"");
            lines.add(control == confirmLight || control == declineLight
                    ? control.description() : "Confirm or Decline");
        } else if (control != null) {
            heading = control.title();
            lines.add(control.description());
        } else if (hoveredWaypoint != null) {
            heading = Component.literal(hoveredWaypoint.name());
            lines.add("X " + hoveredWaypoint.x() + " Y " + hoveredWaypoint.y() + " Z "
                    + hoveredWaypoint.z());
            lines.add("Click to delete");
        } else if (mapShape().contains(mouseX, mouseY)) {
            MapShape shape = mapShape();
            // Screen-to-world, the inverse of the arrow formula. Example: 40 pixels right of the
            // map's middle at zoom 2 reads as centerX + 20, floored to a block.
            int wx = Mth.floor(centerX + (mouseX - shape.centerX) / zoom);
            int wz = Mth.floor(centerZ + (mouseY - shape.centerY) / zoom);
            int sample = store.sample(wx, wz);
            // The type is bits 24 and up masked by TYPE_MASK; when it is not UNKNOWN, the low 16
            // bits are read as a signed height.
            boolean known = ((sample >>> 24) & MapRegion.TYPE_MASK) != MapRegion.UNKNOWN;
            heading = Component.literal("Coordinates");
            lines.add("X " + wx + " Z " + wz);
            lines.add(known ? "Height " + (short) sample : "Unexplored");
            // Discoveries and markers read by name.
            if (point != null) {
                lines.add(point.name().getString());
            } else if (hoveredMarker != null) {
                lines.add(hoveredMarker.discovered() ? hoveredMarker.name() : "Unknown location");
            }
        } else {
            // The dimension id path with underscores turned to spaces and upper-cased, so
            // "the_nether" reads "THE NETHER".
            heading = Component.literal(player.level().dimension().location().getPath()
                    .replace('_', ' ').toUpperCase());
            lines.add(MapRenderer.layerLabel(store));
            lines.add("X " + player.getBlockX() + " Y " + player.getBlockY() + " Z "
                    + player.getBlockZ());
            lines.add("Zoom " + MinimapLayer.zoomLabel(zoom));
        }

        // Text bounds come from the rounded socket edges less the padding; width is the wrap width
        // for font.split.
        int pad = Math.max(2, Math.round(INFO_PADDING * scale));
        int x = Math.round(px(INFO_SCREEN[0])) + pad;
        int y = Math.round(py(INFO_SCREEN[1])) + pad;
        int maxX = Math.round(px(INFO_SCREEN[2])) - pad;
        int maxY = Math.round(py(INFO_SCREEN[3])) - pad;
        int width = maxX - x;

        for (FormattedCharSequence line : font.split(heading, width)) {
            // Rows are 10 pixels apart; a row whose 9-pixel glyph height would pass maxY ends
            // drawing, so overflow is cut off rather than drawn outside the socket.
            if (y + 9 > maxY) return;
            graphics.drawString(font, line, x, y, style.edge, false);
            y += 10;
        }
        // A 3-pixel gap separates the heading from the body lines.
        y += 3;
        for (String text : lines) {
            for (FormattedCharSequence line : font.split(Component.literal(text), width)) {
                if (y + 9 > maxY) return;
                graphics.drawString(font, line, x, y, style.text, false);
                y += 10;
            }
        }
    }

    private TerminalControls.@Nullable Control hoveredControl(double mouseX, double mouseY) {
        // Returns the first child under the cursor, in the order the controls were added.
        for (var child : children()) {
            if (child instanceof TerminalControls.Control c && c.isMouseOver(mouseX, mouseY)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Controls get the click first, so a press on a light never starts a map pan.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        boolean onMap = mapShape().contains((float) mouseX, (float) mouseY);
        if (button == 0) {
            // Every left press resets the drag state; only presses on the map are consumed and can
            // later pan or delete.
            pressedOnMap = onMap;
            dragged = false;
            pressX = mouseX;
            pressY = mouseY;
            return onMap;
        }
        if (button == 1 && onMap) {
            rightClickMap(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** Right-click: ask to delete the waypoint under the cursor, else start adding one at the
     *  spot (Y read from the height cache, player's foot height when unexplored). */
    private void rightClickMap(double mouseX, double mouseY) {
        Waypoints waypoints = waypoints();
        MapManager manager = MapManager.get();
        if (waypoints == null || manager == null || minecraft.player == null) {
            return;
        }
        // Right-clicking a waypoint hovered in the last frame proposes deleting it instead of
        // adding one.
        if (hoveredWaypoint != null) {
            pending = new DeleteWaypoint(hoveredWaypoint);
            return;
        }
        int x;
        int z;
        String name;
        // A hovered marker supplies the position and, when discovered, its name instead of the
        // cursor's block.
        if (hoveredMarker != null) {
            // Snap to the marker's position.
            x = hoveredMarker.x();
            z = hoveredMarker.z();
            name = hoveredMarker.discovered() ? hoveredMarker.name() : "Unknown location";
        } else {
            MapShape shape = mapShape();
            x = Mth.floor(centerX + (mouseX - shape.centerX) / zoom);
            z = Mth.floor(centerZ + (mouseY - shape.centerY) / zoom);
            name = waypoints.nextDefaultName();
        }
        int sample = manager.activeStore().sample(x, z);
        boolean known = ((sample >>> 24) & MapRegion.TYPE_MASK) != MapRegion.UNKNOWN;
        // Unexplored ground has no height: fall back to the player's own level instead.
        int y = known ? (short) sample + 1 : minecraft.player.getBlockY();
        startAdd(x, y, z, name);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only a press that began on the map and never became a drag counts as a click on a
        // waypoint.
        if (button == 0 && pressedOnMap && !dragged && hoveredWaypoint != null) {
            // A click on a waypoint deletes it, after the light confirms.
            pending = new DeleteWaypoint(hoveredWaypoint);
        }
        if (button == 0) {
            // Cleared on every left release so a later drag cannot pan from a stale press.
            pressedOnMap = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX,
            double dragY) {
        if (button == 0 && pressedOnMap) {
            // Movement under the threshold is swallowed, so the map neither pans nor stops
            // following.
            if (!dragged && Math.hypot(mouseX - pressX, mouseY - pressY) < DRAG_THRESHOLD) {
                return true;
            }
            dragged = true;
            follow = false;
            // Dividing by zoom turns pixels into blocks; dragging 20 pixels right at zoom 2 moves
            // the center 10 blocks west, so the map moves with the cursor.
            centerX -= dragX / zoom;
            centerZ -= dragY / zoom;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll step multiplies zoom by 1.25, so one step up from 2 gives 2.5, clamped to
        // the allowed range.
        float newZoom = Mth.clamp(zoom * (float) Math.pow(1.25, scrollY), MIN_ZOOM, MAX_ZOOM);
        // While following, render resets the center to the player every frame, so any adjustment
        // here would be lost.
        if (!follow) {
            // Zoom toward the cursor by keeping the point under it fixed.
            MapShape shape = mapShape();
            double offX = mouseX - shape.centerX;
            double offZ = mouseY - shape.centerY;
            // The world point under the cursor is center + off / zoom; keeping it fixed across the
            // change gives this shift. Example: off 100, zoom 2 to 2.5 moves the center 50 - 40 =
            // 10 blocks toward the cursor.
            centerX += offX / zoom - offX / newZoom;
            centerZ += offZ / zoom - offZ / newZoom;
        }
        zoom = newZoom;
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (pending instanceof AddWaypoint add) {
            // Accepts printable characters only, excluding DEL (127), and caps the name at 32
            // characters.
            if (c >= ' ' && c != 127 && add.name().length() < 32) {
                add.name().append(c);
            }
            // Consumes every character while naming, even rejected ones, so typing never triggers
            // anything else.
            return true;
        }
        return super.charTyped(c, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (pending != null) {
            switch (keyCode) {
                // Escape discards the pending change rather than closing the screen.
                case GLFW.GLFW_KEY_ESCAPE -> decline();
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> confirm();
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (pending instanceof AddWaypoint add && !add.name().isEmpty()) {
                        add.name().setLength(add.name().length() - 1);
                    }
                }
                default -> {
                    // With a delete pending, other keys reach the default handling, but Space and
                    // the map key are not checked on this path.
                    if (!(pending instanceof AddWaypoint)) {
                        return super.keyPressed(keyCode, scanCode, modifiers);
                    }
                }
            }
            return true; // While naming, keys go to the name, never through to bindings.
        }
        // Space recenters.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            follow = true;
            return true;
        }
        // The map key toggles the screen shut; Space is checked first so it always recenters.
        // The key is compared without its in-game context, which is never active over a screen.
        if (ClientEvents.OPEN_MAP.get().matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
