package talribex.render;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

import talribex.Config;
import talribex.MapStyle;
import talribex.TalriBex;

/**
 * Terminal-style square controls drawn from sprites: lamps ({@link Light}) whose inner part
 * lights up in a colour when on, and a three-position {@link ViewSwitch}.
 */
public final class TerminalControls {

    private static final ResourceLocation LIGHT_FRAME = TalriBex.id("light/frame");
    private static final ResourceLocation LIGHT_INNER = TalriBex.id("light/inner");
    private static final ResourceLocation SWITCH_UP = TalriBex.id("switch/up");
    private static final ResourceLocation SWITCH_MIDDLE = TalriBex.id("switch/middle");
    private static final ResourceLocation SWITCH_DOWN = TalriBex.id("switch/down");

    /** Colour of an unlit lamp. */
    private static final int LIGHT_OFF_COLOR = 0xFF2E2E2E;

    /** How long the click flash lasts, in milliseconds. */
    private static final long FLASH_MS = 250;
    /** Fraction of the width the icon is inset on each side while held. */
    private static final float PRESS_INSET = 0.025F;
    /** Frame brightness while hovered. */
    private static final float HOVER_BRIGHTNESS = 1.15F;
    /** Frame brightness at the start of a click flash. */
    private static final float FLASH_BRIGHTNESS = 1.35F;

    private TerminalControls() {
    }

    /** Square widget that flashes its icon on click and shrinks it while held. */
    public abstract static class Control extends AbstractWidget {
        /**
         * Starting one full flash period in the past makes flash() return 0 before the first
         * click.
         */
        private long clickedAt = -FLASH_MS;
        private boolean held;

        Control(Component title) {
            super(0, 0, 0, 0, title);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            var clicked = super.mouseClicked(mouseX, mouseY, button);
            if (clicked) {
                // Only clicks the widget accepts start the flash and the held state.
                clickedAt = Util.getMillis();
                held = true;
            }
            return clicked;
        }

        /** 1 right after a click, fading to 0 over {@link #FLASH_MS}. */
        protected float flash() {
            // Example: 125 ms after a click gives 0.5; at 250 ms and later it stays at 0.
            return Math.max(0.0F, 1.0F - (Util.getMillis() - clickedAt) / (float) FLASH_MS);
        }

        /** Places the widget as a square of the given size. */
        public void place(int x, int y, int size) {
            setX(x);
            setY(y);
            setWidth(size);
            setHeight(size);
        }

        public Component title() {
            return getMessage();
        }

        /** Explains the control; shown beside the map instead of a tooltip. */
        public abstract String description();

        /** The sprite drawn for this control. */
        protected abstract ResourceLocation sprite();

        /** Squeezes the icon while held and lifts it while hovered. */
        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // A release away from the widget is not reported to it, so clear the held state here.
            if (!Minecraft.getInstance().mouseHandler.isLeftPressed()) {
                held = false;
            }
            var pressed = held && isHovered();
            // Inset is at least 1 pixel when held, so small icons still visibly shrink; for a
            // 40-wide control, round(1.0) = 1.
            var inset = pressed ? Math.max(1, Math.round(this.getWidth() * PRESS_INSET)) : 0;
            renderIcon(graphics, this.getX() + inset, this.getY() + inset, this.getWidth() - inset * 2, isHovered(), flash());
        }

        /** Draws the sprite shaded by hover and click flash; lights override this. */
        protected void renderIcon(GuiGraphics graphics, int x, int y, int size, boolean hovered, float flash) {
            var b = frameBrightness(hovered, flash);
            graphics.setColor(b, b, b, 1.0F);
            graphics.blitSprite(sprite(), x, y, size, size);
            // The tint is reset so later drawing is not shaded.
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        /** Hover lifts the panel; the flash drives it further, up to {@link #FLASH_BRIGHTNESS}. */
        protected static float frameBrightness(boolean hovered, float flash) {
            var b = hovered ? HOVER_BRIGHTNESS : 1.0F;
            // Blends from the resting brightness to 1.35 by flash: hovered at flash 0.5 gives 1.15
            // + 0.2 × 0.5 = 1.25.
            return b + (FLASH_BRIGHTNESS - b) * flash;
        }

        /** Narrates the control like a standard button. */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /** A two-state control: the frame's inner lamp lights up in {@link #litColor()} when on. */
    public abstract static class Light extends Control {
        Light(Component title) {
            super(title);
        }

        protected abstract boolean lit();

        /** This lamp's on-colour when lit — the map accent, unless a lamp brings its own. */
        protected int litColor() {
            return MapStyle.get().high;
        }

        @Override
        protected ResourceLocation sprite() {
            return LIGHT_FRAME;
        }

        @Override
        protected void renderIcon(GuiGraphics graphics, int x, int y, int size, boolean hovered, float flash) {
            // The flash goes only to the inner lamp, so the frame stays at hover brightness.
            super.renderIcon(graphics, x, y, size, hovered, 0.0F); // frame without the flash

            // Hovering brightens a lit lamp and half-lights an unlit one; a click flashes it toward white.
            var c = lit() ? litColor() : LIGHT_OFF_COLOR;
            if (hovered) {
                c = lit() ? MapStyle.lerp(c, 0xFFFFFFFF, 0.2F) : MapStyle.lerp(c, litColor(), 0.25F);
            }
            if (flash > 0.0F) {
                c = MapStyle.lerp(c, 0xFFFFFFFF, 0.7F * flash);
            }
            // The colour's alpha byte is ignored; the lamp is always drawn opaque.
            graphics.setColor((c >> 16 & 0xFF) / 255.0F, (c >> 8 & 0xFF) / 255.0F, (c & 0xFF) / 255.0F, 1.0F);
            graphics.blitSprite(LIGHT_INNER, x, y, size, size);
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Lamp bound to a boolean config value; the name and state become the title. */
    public static final class Toggle extends Light {
        private final String name;
        private final String description;
        private final ModConfigSpec.BooleanValue value;

        public Toggle(String name, String description, ModConfigSpec.BooleanValue value) {
            super(Component.literal(name));
            this.name = name;
            this.description = description;
            this.value = value;
        }

        @Override
        public Component title() {
            return Component.literal(name + ": " + (Config.get(value) ? "On" : "Off"));
        }

        @Override
        public String description() {
            return description;
        }

        @Override
        protected boolean lit() {
            return Config.get(value);
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Flips and saves straight away, so the setting survives even if the screen is not
            // closed normally.
            value.set(!Config.get(value));
            value.save();
        }
    }

    /** Lamp whose state comes from a supplier and whose click runs an action. */
    public static final class Indicator extends Light {
        /** Green lamp colour. */
        public static final int GREEN = 0xFF4CE04C;

        /** Red lamp colour. */
        public static final int RED = 0xFFE83C3C;

        private final Supplier<String> description;
        private final BooleanSupplier lit;
        private final Runnable action;
        private final int fixedColor;

        public Indicator(String name, String description, BooleanSupplier lit, Runnable action) {
            // Colour 0 means the lamp uses the map accent colour.
            this(name, () -> description, lit, action, 0);
        }

        /** A lamp lit in {@code fixedColor}; 0 uses the map accent. */
        public Indicator(String name, Supplier<String> description, BooleanSupplier lit, Runnable action, int fixedColor) {
            super(Component.literal(name));
            this.description = description;
            this.lit = lit;
            this.action = action;
            this.fixedColor = fixedColor;
        }

        @Override
        public String description() {
            return description.get();
        }

        @Override
        protected int litColor() {
            // 0 is reserved for "no fixed colour", so fully transparent black cannot be chosen as
            // a lamp colour.
            return fixedColor != 0 ? fixedColor : super.litColor();
        }

        @Override
        protected boolean lit() {
            return lit.getAsBoolean();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            action.run();
        }
    }

    /** The colour lamp — always lit, naming the active {@link Config.Theme}, cycling on click. */
    public static final class ThemeLight extends Light {
        public ThemeLight() {
            super(Component.literal("Color"));
        }

        @Override
        public Component title() {
            return Component.literal("Color: " + Config.currentTheme().name());
        }

        @Override
        public String description() {
            return "Click to cycle through your colors. Add more in the config as Name:#RRGGBB.";
        }

        @Override
        protected boolean lit() {
            return true;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            var themes = Config.themes();
            // If the current theme is not in the list, indexOf gives -1 and the cycle starts from
            // the first theme.
            var current = themes.indexOf(Config.currentTheme());
            // Assumes the theme list is not empty; an empty list would fail on the modulo.
            Config.THEME.set(themes.get((current + 1) % themes.size()).name());
            Config.THEME.save();
            // Rebuild the map style so the new theme takes effect.
            MapStyle.markDirty();
        }
    }

    /** Three-position view switch — up, middle and down: Surface, Auto, Floor. */
    public static final class ViewSwitch extends Control {
        /** Switch positions in click order, matching the sprites up, middle, down. */
        private static final Config.UndergroundMode[] POSITIONS = {
            Config.UndergroundMode.SURFACE_ONLY, Config.UndergroundMode.AUTO, Config.UndergroundMode.ALWAYS
        };

        public ViewSwitch() {
            super(Component.literal("Map View"));
        }

        @Override
        public Component title() {
            var name = switch (Config.get(Config.UNDERGROUND_MODE)) {
                case SURFACE_ONLY -> "Surface";
                case AUTO -> "Auto";
                case ALWAYS -> "Floor";
            };
            return Component.literal("View: " + name);
        }

        @Override
        public String description() {
            return switch (Config.get(Config.UNDERGROUND_MODE)) {
                case SURFACE_ONLY -> "Always shows the surface. Click to switch to Auto.";
                case AUTO -> "Shows the floor you're on when under a roof or underground. Click to switch to Floor.";
                case ALWAYS -> "Always shows the floor you're standing on. Click to switch to Surface.";
            };
        }

        @Override
        protected ResourceLocation sprite() {
            return switch (Config.get(Config.UNDERGROUND_MODE)) {
                case SURFACE_ONLY -> SWITCH_UP;
                case AUTO -> SWITCH_MIDDLE;
                case ALWAYS -> SWITCH_DOWN;
            };
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            var current = List.of(POSITIONS).indexOf(Config.get(Config.UNDERGROUND_MODE));
            // Advances in switch order and wraps from down back to up; a mode not in POSITIONS
            // also lands on up.
            Config.UNDERGROUND_MODE.set(POSITIONS[(current + 1) % POSITIONS.length]);
            Config.UNDERGROUND_MODE.save();
        }
    }
}
