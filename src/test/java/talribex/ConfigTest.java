/*
 * Checks the client config against the map's palette. A hand-written TOML file, once reloaded,
 * must change the chosen theme, the surface height range, the MapStyle values and the painted
 * surface texture. Theme lines are parsed with bad ones dropped and a fallback theme. The colour
 * helpers must give exact ARGB values.
 */
package talribex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talribex.map.MapManager;

class ConfigTest {

    /** Job 14: an edited config file, once reloaded, keeps its good theme lines, picks the theme by name, orders the surface range and repaints. */
    @Test
    void reloadedConfigPicksThemeOrdersRangeAndRepaints(@TempDir Path dir) throws Exception {
        var world = TestHost.world(dir, 64, 1);
        TestHost.tick(20);
        TestHost.frame(-1, -1);
        var pixels = TestHost.MC.getTextureManager().getTexture(TalriBex.id("map/surface/0_0")).getPixels();
        // Pixel (5, 5) of the chunk-0 surface texture, painted with the default theme after twenty
        // ticks and a frame, is the colour the repaint must later change.
        int before = pixels.getPixelRGBA(5, 5);

        Files.createDirectories(TestHost.configFile().getParent());
        // The theme lines mix forms: "Sky 66CCFF" has no colon, and " #FF5A4A " carries spaces
        // around the colour. The chosen name "eMBER" only finds "Ember" if names compare without
        // case, and the surface bounds are written reversed.
        Files.writeString(TestHost.configFile(), """
                [colors]
                themes = ["Mint:#8CFFD0", "Sky 66CCFF", "Ember: #FF5A4A "]
                theme = "eMBER"
                [shading]
                surfaceMinY = 100
                surfaceMaxY = 50
                """);
        TestHost.container.reloadConfigs();
        var style = MapStyle.get();
        assertEquals(new Config.Theme("Ember", 0xFFFF5A4A), Config.currentTheme());
        assertEquals(0xFFFF5A4A, style.high);
        assertEquals(MapStyle.shade(0xFFFF5A4A, 0.04F, 1.6F), style.background);
        // The reversed pair 100 and 50 comes back as 50 and 101.
        assertEquals(50, style.surfaceMinY);
        assertEquals(101, style.surfaceMaxY);
        TestHost.tick(1);
        TestHost.frame(-1, -1);
        // One tick and one frame after the reload are enough for the same texture pixel to take
        // the new theme.
        assertNotEquals(before, pixels.getPixelRGBA(5, 5));
        assertEquals(style, MapManager.get().style());
        TestHost.leave(world);
    }

    @Test
    void themeLinesSkipBadOnesNeverEmptyAndFallBackToTheFirst() {
        TestHost.start();
        // Of these five lines, "bad" has no colon and "Alpha" has an eight-digit colour, and
        // neither is kept. "Sea : 4cc8ff" is kept with its spaces trimmed and full alpha added,
        // and both "Sky" lines are kept in their order.
        Config.THEMES.set(List.of("bad", "Sky:#4CC8FF", "Sky:#000000", "Alpha:#FF4CC8FF", "Sea : 4cc8ff"));
        assertEquals(List.of(new Config.Theme("Sky", 0xFF4CC8FF), new Config.Theme("Sky", 0xFF000000), new Config.Theme("Sea", 0xFF4CC8FF)),
                Config.themes());
        Config.THEME.set("SKY");
        assertEquals(0xFF4CC8FF, Config.currentTheme().color(), "the earlier of two equal names wins");
        Config.THEME.set("nothing");
        assertEquals("Sky", Config.currentTheme().name());
        Config.THEMES.set(List.of("nope"));
        assertEquals(List.of(new Config.Theme("Green", 0xFF7CFF8A)), Config.themes());
    }

    @Test
    void coloursParseAndShade() {
        // Six hex digits get alpha 0xFF, eight are kept as written, and five digits or null return
        // the given default.
        assertEquals(0xFF7CFF8A, Config.parseColor("#7CFF8A", 0));
        assertEquals(0x807CFF8A, Config.parseColor("807cff8a", 0));
        assertEquals(7, Config.parseColor("#7CFF8", 7));
        assertEquals(7, Config.parseColor(null, 7));
        // The expected numbers match 255 × (c / 255)^gamma × factor per channel, truncated and
        // capped at 255. White at factor 0.2 gives 51 (0x33). 0x80 = 128 at gamma 1.6 gives about
        // 0.332 × 255 ≈ 84.7, so 0x54. White at 1.5 stays 0xFF.
        assertEquals(0xFF333333, MapStyle.shade(0xFFFFFFFF, 0.2F, 1.6F));
        assertEquals(0xFF545454, MapStyle.shade(0x00808080, 1F, 1.6F), "gamma darkens mid tones; alpha is dropped");
        assertEquals(0xFFFFFFFF, MapStyle.shade(0xFFFFFFFF, 1.5F, 1F));
        // Halfway from 0 to 255 is 127.5, which comes out as 0x7F.
        assertEquals(0xFF7F7F7F, MapStyle.lerp(0xFF000000, 0xFFFFFFFF, 0.5F));
        assertEquals(0x99123456, MapStyle.withAlpha(0xFF123456, 0x99));
    }
}
