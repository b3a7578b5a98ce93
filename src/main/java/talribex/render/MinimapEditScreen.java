/*
 * Lets the player move, resize, reshape and zoom the HUD minimap on a live preview, then stores
 * the result. The constructor copies the minimap settings from Config into local fields. Buttons,
 * drags and scrolling change only those fields, and onClose writes them all back at once. Position
 * is kept as fractions of the free screen space. Each drag or resize turns the frame's pixel
 * origin back into fractions through MinimapLayer.relativePosition, and layout() rebuilds the
 * pixel geometry from them every time it is asked.
 */
package talribex.render;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

import talribex.Config;

/**
 * Edits the on-HUD minimap with the mouse — drag to move it, drag the corner handle or scroll
 * to resize it, shift+scroll (or the +/- buttons) to change the map zoom.
 */
public final class MinimapEditScreen extends Screen {

    /** Half-size of the square the resize handle can be grabbed from. */
    private static final int HANDLE = 6;

    /**
     * Pixels added or removed per scroll notch.
     */
    private static final int SIZE_STEP = 8;
    private static final int MIN_SIZE = MinimapLayer.MIN_SIZE;
    private static final int MAX_SIZE = MinimapLayer.MAX_SIZE;

    /**
     * Screen to return to on close; it may be null.
     */
    private final @Nullable Screen parent;

    private int size;
    /**
     * Fractions of the free space, from 0 to 1; relX 1.0 with relY 0.0 puts the frame in the
     * top-right corner.
     */
    private double relX;
    private double relY;
    private MapShape.Kind shape;
    private double zoom;
    private Button zoomLabel;

    /**
     * Set by mouseClicked (at most one per click) and both cleared by mouseReleased.
     */
    private boolean moving;
    private boolean resizing;
    /**
     * Cursor offset from the frame origin at grab time, so the frame does not jump under the
     * cursor.
     */
    private double grabX;
    private double grabY;

    public MinimapEditScreen(@Nullable Screen parent) {
        super(Component.literal("Edit Minimap"));
        this.parent = parent;
        this.size = Config.get(Config.MINIMAP_SIZE);
        this.relX = Config.get(Config.MINIMAP_X);
        this.relY = Config.get(Config.MINIMAP_Y);
        this.shape = Config.get(Config.MINIMAP_SHAPE);
        this.zoom = Config.get(Config.MINIMAP_ZOOM);
    }

    @Override
    protected void init() {
        int y = height / 2 + 30;
        int w = 80;
        int gap = 4;
        // Three 80-wide buttons with 4-pixel gaps span 248 pixels, so the row starts at width/2 -
        // 124.
        var x = width / 2 - (w * 3 + gap * 2) / 2;

        addRenderableWidget(Button.builder(shapeLabel(), b -> {
                    var values = MapShape.Kind.values();
                    // Steps to the next kind and wraps from the last back to the first.
                    shape = values[(shape.ordinal() + 1) % values.length];
                    b.setMessage(shapeLabel());
                })
                .bounds(x, y, w, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
                    // Reset restores size, position and zoom but keeps the current shape.
                    size = MinimapLayer.DEFAULT_SIZE;
                    relX = 1.0;
                    relY = 0.0;
                    setZoom(1.0);
                })
                .bounds(x + w + gap, y, w, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(x + (w + gap) * 2, y, w, 20).build());

        // Map zoom row: a disabled readout flanked by step buttons.
        int row = y + 24;
        addRenderableWidget(Button.builder(Component.literal("-"), b -> setZoom(MinimapLayer.stepZoom(zoom, false)))
                .bounds(x, row, 20, 20).build());
        zoomLabel = addRenderableWidget(Button.builder(zoomText(), b -> {})
                .bounds(x + 24, row, w * 3 + gap * 2 - 48, 20).build());
        // Disabled so it works only as a readout.
        zoomLabel.active = false;
        addRenderableWidget(Button.builder(Component.literal("+"), b -> setZoom(MinimapLayer.stepZoom(zoom, true)))
                .bounds(x + w * 3 + gap * 2 - 20, row, 20, 20).build());
    }

    private Component zoomText() {
        return Component.literal("Zoom: " + MinimapLayer.zoomLabel(zoom));
    }

    /**
     * Needs init() to have run, because zoomLabel is assigned there.
     */
    private void setZoom(double value) {
        zoom = value;
        zoomLabel.setMessage(zoomText());
    }

    private Component shapeLabel() {
        var name = shape.name();
        // Keeps the first letter and lowercases the rest, so a constant ABC reads as "Abc".
        return Component.literal("Shape: " + name.charAt(0) + name.substring(1).toLowerCase());
    }

    private MinimapLayer.Layout layout() {
        // Rebuilt from the current fields on each call, so the geometry always matches the latest
        // edit.
        return MinimapLayer.layout(width, height, size, relX, relY, Config.get(Config.SHOW_COORDINATES));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dim the world and draw the preview map in place of the vanilla background.
        graphics.fill(0, 0, width, height, 0x50000000);
        // The preview uses the unsaved shape and zoom; the frame and handle are drawn over it in
        // render().
        MinimapLayer.draw(graphics, partialTick, layout(), shape, (float) zoom);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        var l = layout();
        var bx = l.boxX();
        var by = l.boxY();
        var bw = l.boxWidth();
        var bh = l.boxHeight();

        // Picture frame — transparent, just a faint outline (brighter when hovered or dragged).
        var active = isOverBox(mouseX, mouseY) || moving;
        var frame = active ? 0xFFFFFFFF : 0xA0FFFFFF;
        // Four 1-pixel strips just outside the box form the outline.
        graphics.fill(bx - 1, by - 1, bx + bw + 1, by, frame);
        graphics.fill(bx - 1, by + bh, bx + bw + 1, by + bh + 1, frame);
        graphics.fill(bx - 1, by, bx, by + bh, frame);
        graphics.fill(bx + bw, by, bx + bw + 1, by + bh, frame);

        // Resize handle at the bottom-right corner (brighter on hover).
        var hx = l.x() + l.size();
        var hy = l.y() + l.size();
        int g = 3;
        graphics.fill(hx - g, hy - g, hx + g, hy + g,
                isOverHandle(mouseX, mouseY) || resizing ? 0xFFFFFFFF : 0xFFBBBBBB);

        graphics.drawCenteredString(font, "Drag to move  ·  Scroll or drag the corner to resize  ·  Shift+scroll to zoom",
                width / 2, height / 2 + 10, 0xFFFFFF);
        graphics.drawCenteredString(font, "Size: " + size, width / 2, height / 2 + 80, 0xBBBBBB);
    }

    private boolean isOverBox(double mx, double my) {
        var l = layout();
        return mx >= l.boxX() && mx < l.boxX() + l.boxWidth()
                && my >= l.boxY() && my < l.boxY() + l.boxHeight();
    }

    private boolean isOverHandle(double mx, double my) {
        var l = layout();
        var hx = l.x() + l.size();
        var hy = l.y() + l.size();
        // The grab area is 13×13 pixels, larger than the 6×6 square that is drawn.
        return Math.abs(mx - hx) <= HANDLE && Math.abs(my - hy) <= HANDLE;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button on top of the map wins.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }

        var l = layout();
        // The handle is tested before the box because it overlaps the box interior.
        if (isOverHandle(mouseX, mouseY)) {
            resizing = true;
            return true;
        }
        if (isOverBox(mouseX, mouseY)) {
            moving = true;
            grabX = mouseX - l.boxX();
            grabY = mouseY - l.boxY();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        var l = layout();

        if (moving) {
            // Removing the grab offset keeps the cursor's spot on the frame; relativePosition
            // clamps the result, so the frame stays inside the margins.
            setBoxPosition(l, (int) Math.round(mouseX - grabX), (int) Math.round(mouseY - grabY));
            return true;
        }
        if (resizing) {
            // Distance from the map's top-left corner to the cursor, taking the larger axis.
            var newSize = (int) Math.max(mouseX - l.x(), mouseY - l.y());
            setSize(newSize, l.boxX(), l.boxY());
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        resizing = false;
        moving = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (hasShiftDown()) {
            setZoom(MinimapLayer.stepZoom(zoom, scrollY > 0));
            return true;
        }

        // Resize, keeping the frame's top-left corner fixed.
        var l = layout();
        // The signum makes each notch change size by exactly 8, whatever the scroll magnitude.
        setSize(size + (int) Math.signum(scrollY) * SIZE_STEP, l.boxX(), l.boxY());
        return true;
    }

    private void setSize(int newSize, int keepBoxX, int keepBoxY) {
        size = Mth.clamp(newSize, MIN_SIZE, MAX_SIZE);
        // The frame size changes the free space, so the old fractions would shift the frame. For a
        // 400-wide screen, size 96 gives 290 free pixels and relX 0.5 puts the frame at 149. At
        // size 104 only 282 are free, so keeping 149 needs relX ≈ 0.514.
        setBoxPosition(layout(), keepBoxX, keepBoxY);
    }

    private void setBoxPosition(MinimapLayer.Layout l, int boxX, int boxY) {
        var rel = MinimapLayer.relativePosition(width, height, l, boxX, boxY);
        relX = rel[0];
        relY = rel[1];
    }

    @Override
    public void onClose() {
        // Done and the standard close path both end here. All five values are set and then saved
        // together.
        Config.MINIMAP_SIZE.set(size);
        Config.MINIMAP_X.set(relX);
        Config.MINIMAP_Y.set(relY);
        Config.MINIMAP_SHAPE.set(shape);
        Config.MINIMAP_ZOOM.set(zoom);
        Config.SPEC.save();
        // A null parent leaves no screen open.
        minecraft.setScreen(parent);
    }
}
