/*
 * Defines the client config and helpers for reading it. The static initializer builds every value
 * under the minimap, colors, shading, underground, structures, waypoints, waystones and
 * performance sections, then builds them into SPEC. Callers read values through get, which returns
 * defaults until the spec is loaded. Theme entries are "Name:#RRGGBB" strings: themes parses the
 * list into Theme records, currentTheme picks one by name, and parseColor turns hex text into
 * ARGB. isStructureHidden checks a structure id against exact or trailing-star entries in the
 * hidden list.
 */
package talribex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

import talribex.render.MapShape;
import talribex.render.MinimapLayer;

public final class Config {

    /**
     * Accepts exactly 6 or 8 hex digits with an optional '#', such as "#7CFF8A" or "807CFF8A";
     * parseColor requires a full match, so 7 digits is rejected.
     */
    private static final Pattern HEX = Pattern.compile("#?([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

    /// Left of ':' is the theme name, which is also how the config selects it.
    private static final Pattern THEME_ENTRY = Pattern.compile("\\s*([^:]+?)\\s*:\\s*(#?[0-9a-fA-F]{6})\\s*");

    /// The default palettes.
    private static final List<String> DEFAULT_THEMES = List.of(
            "Green:#7CFF8A", "Amber:#FFB642", "Blue:#4CC8FF",
            "White:#DCE8F0", "Red:#FF5A4A", "Pink:#FF7AD9");
    /**
     * Used when no theme entry parses, and as the fallback color for an entry; its color is the
     * first default entry with alpha FF.
     */
    private static final Theme FALLBACK_THEME = new Theme("Green", 0xFF7CFF8A);

    /**
     * Assigned once, at the end of the static block; until the config system loads it, get returns
     * defaults.
     */
    public static final ModConfigSpec SPEC;

    // Minimap
    public static final ModConfigSpec.BooleanValue MINIMAP_ENABLED;
    public static final ModConfigSpec.IntValue MINIMAP_SIZE;
    /**
     * Changed at runtime by the zoom keys through ClientEvents.zoomMinimap, which also saves it.
     */
    public static final ModConfigSpec.DoubleValue MINIMAP_ZOOM;
    /// Horizontal position: 0 = left edge, 1 = right edge.
    public static final ModConfigSpec.DoubleValue MINIMAP_X;
    /// Vertical position: 0 = top edge, 1 = bottom edge.
    public static final ModConfigSpec.DoubleValue MINIMAP_Y;
    public static final ModConfigSpec.EnumValue<MapShape.Kind> MINIMAP_SHAPE;
    public static final ModConfigSpec.BooleanValue SHOW_COORDINATES;
    public static final ModConfigSpec.BooleanValue SCANLINES;
    public static final ModConfigSpec.BooleanValue SHOW_GRID;

    // Colors - each theme is shaded outward from its brightest terrain color,
    // and the one in use is picked by name.
    public static final ModConfigSpec.ConfigValue<List<? extends String>> THEMES;
    /**
     * Matched case-insensitively against theme names; if nothing matches, currentTheme uses the
     * first theme.
     */
    public static final ModConfigSpec.ConfigValue<String> THEME;

    // Shading
    public static final ModConfigSpec.IntValue SURFACE_MIN_Y;
    /**
     * The two bounds are not checked against each other here; MapStyle orders them and keeps max
     * at least min + 1, so min 100 and max 50 become 50 to 101.
     */
    public static final ModConfigSpec.IntValue SURFACE_MAX_Y;
    public static final ModConfigSpec.DoubleValue HILLSHADE;
    /**
     * With 0, no contour lines are drawn.
     */
    public static final ModConfigSpec.IntValue CONTOUR_INTERVAL;
    public static final ModConfigSpec.IntValue EDGE_THRESHOLD;
    public static final ModConfigSpec.IntValue LAYER_EDGE_THRESHOLD;
    public static final ModConfigSpec.BooleanValue SHOW_TREES;

    // Underground
    public static final ModConfigSpec.EnumValue<UndergroundMode> UNDERGROUND_MODE;
    public static final ModConfigSpec.IntValue ROOF_CHECK_HEIGHT;
    public static final ModConfigSpec.IntValue LAYER_DEPTH;
    public static final ModConfigSpec.IntValue SWITCH_DELAY;

    // Structures
    public static final ModConfigSpec.BooleanValue STRUCTURES_ENABLED;
    public static final ModConfigSpec.IntValue STRUCTURE_RADIUS;
    public static final ModConfigSpec.IntValue STRUCTURE_REVEAL_DISTANCE;
    /**
     * Entries are compared with isStructureHidden; the list validator below accepts any string.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STRUCTURES_HIDDEN;

    // POIs
    public static final ModConfigSpec.BooleanValue SHOW_WAYPOINTS;
    public static final ModConfigSpec.BooleanValue SHOW_WAYSTONES;

    // Performance
    public static final ModConfigSpec.DoubleValue SCAN_BUDGET_MS;

    public enum UndergroundMode { AUTO, SURFACE_ONLY, ALWAYS }

    /// One named map colour; the color is the brightest terrain.
    public record Theme(String name, int color) {}

    static {
        // Each push opens a config section and the matching pop closes it, so every define between
        // them is stored under that section's key.
        var b = new ModConfigSpec.Builder();

        b.push("minimap");
        MINIMAP_ENABLED = b.comment("Show the minimap overlay.")
                .define("enabled", true);
        MINIMAP_SIZE = b.comment("Minimap size in GUI pixels. Easiest to set with the Minimap button on the fullscreen map.")
                .defineInRange("size", MinimapLayer.DEFAULT_SIZE, MinimapLayer.MIN_SIZE, MinimapLayer.MAX_SIZE);
        MINIMAP_ZOOM = b.comment("Minimap zoom in GUI pixels per block.")
                .defineInRange("zoom", 1.0, 0.25, 8.0);
        MINIMAP_X = b.comment("Horizontal position: 0 = left edge of the screen, 1 = right edge.")
                .defineInRange("positionX", 1.0, 0.0, 1.0);
        MINIMAP_Y = b.comment("Vertical position: 0 = top edge of the screen, 1 = bottom edge.")
                .defineInRange("positionY", 0.0, 0.0, 1.0);
        MINIMAP_SHAPE = b.comment("Minimap shape.").defineEnum("shape", MapShape.Kind.SQUARE);
        SHOW_COORDINATES = b.comment("Show coordinates and the current map layer below the minimap.")
                .define("showCoordinates", true);
        SCANLINES = b.comment("Draw CRT scanlines over the map.").define("scanlines", true);
        SHOW_GRID = b.comment("Draw a faint chunk grid over the map.").define("showGrid", false);
        b.pop();

        b.push("colors");
        THEMES = b.comment(
                        "Map colors the Color light on the fullscreen map cycles through, in order. Each entry is",
                        "Name:#RRGGBB, e.g. Mint:#8CFFD0. The color is the brightest terrain; the rest of the map is shaded from it.")
                .defineListAllowEmpty("themes", DEFAULT_THEMES,
                        () -> "Name:#FFFFFF", Config::isThemeEntry);
        // The default "Green" matches the first default entry.
        THEME = b.comment("Name of the color in use. Also switchable with the Color light on the map.")
                .define("theme", "Green");
        b.pop();

        b.push("shading");
        SURFACE_MIN_Y = b.comment("Surface height mapped to the 'low' color.")
                .defineInRange("surfaceMinY", 40, -2048, 4096);
        SURFACE_MAX_Y = b.comment("Surface height mapped to the 'high' color.")
                .defineInRange("surfaceMaxY", 180, -2048, 4096);
        HILLSHADE = b.comment("Strength of slope shading. 0 disables it.")
                .defineInRange("hillshade", 0.6, 0.0, 3.0);
        CONTOUR_INTERVAL = b.comment("Draw a contour line every N blocks of height on the surface. 0 disables contour lines.")
                .defineInRange("contourInterval", 8, 0, 128);
        EDGE_THRESHOLD = b.comment("Height drop (in blocks) that gets an outline on the surface map.")
                .defineInRange("edgeThreshold", 3, 1, 64);
        LAYER_EDGE_THRESHOLD = b.comment("Height drop (in blocks) that gets an outline in layer view.")
                .defineInRange("layerEdgeThreshold", 1, 1, 64);
        SHOW_TREES = b.comment("Mark tree canopies with a dot pattern.").define("showTrees", true);
        b.pop();

        b.push("underground");
        UNDERGROUND_MODE = b.comment("When to show the layer view instead of the surface.")
                .defineEnum("mode", UndergroundMode.AUTO);
        ROOF_CHECK_HEIGHT = b.comment("How far above the player's head to look for a roof.")
                .defineInRange("roofCheckHeight", 24, 2, 128);
        LAYER_DEPTH = b.comment("How many blocks below the player's feet the layer view looks for a floor.")
                .defineInRange("layerDepth", 16, 2, 64);
        SWITCH_DELAY = b.comment("Ticks the roof state must stay the same before the map switches views.")
                .defineInRange("switchDelayTicks", 10, 0, 200);
        b.pop();

        // Attaches this comment to the structures section itself.
        b.comment("Structure markers. Structure locations are only known to the server, so this works in singleplayer",
                        "and on LAN worlds you host.")
                .push("structures");
        STRUCTURES_ENABLED = b.comment("Show structures near the player on the map.")
                .define("enabled", true);
        STRUCTURE_RADIUS = b.comment("Structures within this many blocks of the player appear as '?' markers.")
                .defineInRange("detectRadius", 512, 64, 4096);
        STRUCTURE_REVEAL_DISTANCE = b.comment("Getting this close (in blocks, including height) to a structure's bounds reveals its name.")
                .defineInRange("revealDistance", 24, 0, 512);
        STRUCTURES_HIDDEN = b.comment("Structures never shown. Entries are ids like minecraft:mineshaft; a trailing * matches any suffix.")
                .defineListAllowEmpty("hidden", List.of("minecraft:mineshaft*", "minecraft:buried_treasure", "minecraft:nether_fossil"),
                        () -> "minecraft:", o -> o instanceof String);
        b.pop();

        b.push("waypoints");
        SHOW_WAYPOINTS = b.comment("Show your waypoints on the minimap. They're always shown on the fullscreen map, where you add and delete them.")
                .define("showOnMinimap", true);
        b.pop();

        b.push("waystones");
        SHOW_WAYSTONES = b.comment("Show your activated waystones on the map (requires the Waystones mod).")
                .define("showOnMap", true);
        b.pop();

        b.push("performance");
        SCAN_BUDGET_MS = b.comment("Milliseconds per tick spent scanning chunks.")
                .defineInRange("scanBudgetMs", 3.0, 0.5, 20.0);
        b.pop();

        // Builds the spec from every value defined above.
        SPEC = b.build();
    }

    /** Reads a config value, but falls back to the default before the spec is loaded. */
    public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // Values are usable before the client config loads, because this returns the spec default
        // until then.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    private static boolean isThemeEntry(Object o) {
        // THEME_ENTRY accepts only 6-digit colors, so list entries cannot set alpha and parseColor
        // gives them alpha FF.
        return o instanceof String s && THEME_ENTRY.matcher(s).matches();
    }

    /** Every usable entry in the list, in order, never empty. */
    public static List<Theme> themes() {
        var result = new ArrayList<Theme>();
        // Entries that fail the pattern are skipped rather than reported.
        for (String s : get(THEMES)) {
            Matcher m = THEME_ENTRY.matcher(s);
            // The lazy name group and the surrounding \s* trim spaces, so " Mint : #8CFFD0 " gives
            // the name "Mint" and the color 0xFF8CFFD0.
            if (m.matches()) result.add(new Theme(m.group(1), parseColor(m.group(2), FALLBACK_THEME.color())));
        }
        // Keeps the result non-empty, which currentTheme relies on when it reads index 0.
        if (result.isEmpty()) result.add(FALLBACK_THEME);
        return result;
    }

    /** The configured theme, falling back to the first in the list. */
    public static Theme currentTheme() {
        var themes = themes();
        String selected = get(THEME);
        // With duplicate names, the first matching entry wins.
        for (Theme t : themes) if (t.name().equalsIgnoreCase(selected)) return t;
        // themes() never returns an empty list, so index 0 exists.
        return themes.get(0);
    }

    public static boolean isStructureHidden(ResourceLocation structure) {
        // ResourceLocation.toString gives the "namespace:path" form that the entries use.
        String id = structure.toString();
        for (var entry : get(STRUCTURES_HIDDEN)) {
            // A trailing '*' is removed and the rest is compared as a prefix, so
            // "minecraft:mineshaft*" hides "minecraft:mineshaft_mesa"; other entries must equal
            // the id exactly.
            if (entry.endsWith("*") ? id.startsWith(entry.substring(0, entry.length() - 1)) : id.equals(entry)) return true;
        }
        return false;
    }

    /** Parses "#RRGGBB" / "#AARRGGBB" (leading '#' optional) to ARGB, or fallback. */
    public static int parseColor(String s, int fallback) {
        // Null or malformed text returns the fallback before parsing, so parseLong below only sees
        // 6 or 8 hex digits.
        if (s == null || !HEX.matcher(s).matches()) return fallback;
        String hex = s.startsWith("#") ? s.substring(1) : s;
        // Parsed as a long because 8 digits can exceed int's positive range; the int cast keeps
        // the low 32 bits.
        long v = Long.parseLong(hex, 16);
        // Six digits get an opaque alpha, so "7CFF8A" becomes 0xFF7CFF8A; eight digits are used as
        // given, alpha included.
        return hex.length() == 6 ? (int) (0xFF000000L | v) : (int) v;
    }
}
