/*
 * Keeps one marker per structure id and start chunk, in insertion order, loaded from a text file
 * when constructed and written back by save. Locator results enter through apply, which creates,
 * refines or deletes markers. updateDiscovery then flags markers near a player. Every change sets
 * the shared dirty flag, so save writes the file only after a change.
 */
package talribex.structure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import talribex.TalriBex;

/**
 * Persisted discovery markers for structures: each structure is added once located, refined to its
 * true bounding box once reported with one, and marked discovered once a player comes within range.
 */
public final class StructureMarkers {

    /**
     * A marker's identity is its id plus start chunk. The footprint is inclusive block
     * coordinates; minY and maxY stay 0 until a box is applied or loaded.
     */
    public static final class Marker {
        public final ResourceLocation id;    // structure id
        final int chunkX;                    // chunk of the structure start (identity part)
        final int chunkZ;
        int minX, minY, minZ;                // footprint; chunk-sized until refined
        int maxX, maxY, maxZ;
        boolean refined;                     // true footprint from the structure start
        boolean discovered;                  // player came within the reveal range

        Marker(ResourceLocation id, int chunkX, int chunkZ) {
            this.id = id;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            // Chunk to block coordinates: chunkX 3 gives minX 48 and maxX 63.
            this.minX = chunkX << 4;
            this.minZ = chunkZ << 4;
            this.maxX = minX + 15;
            this.maxZ = minZ + 15;
        }

        /**
         * Integer midpoint, truncated toward zero: 48 and 63 give 55.
         */
        public int x() { return (minX + maxX) / 2; }

        public int z() { return (minZ + maxZ) / 2; }

        public boolean discovered() { return discovered; }

        /** Human-readable structure name derived from the id ("wastelanders:wasteland_crashsite" -> "Wasteland Crashsite"). */
        public String name() {
            StringBuilder sb = new StringBuilder();
            // Slashes split words like underscores, and empty pieces from doubled or leading
            // separators are skipped, so "ruins//old_tower" becomes "Ruins Old Tower".
            for (String word : id.getPath().replace('/', '_').split("_")) {
                if (word.isEmpty()) {
                    continue;
                }
                if (!sb.isEmpty()) {
                    sb.append(' ');
                }
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return sb.toString();
        }

        /** Distance to the footprint, 0 when inside it. */
        double distanceTo(double x, double y, double z) {
            // The max edge is inclusive, so the far face sits at max + 1; with minX 48 and maxX
            // 63, x 63.5 is inside, while x 65 is 1 away.
            double dx = Math.max(0, Math.max(minX - x, x - (maxX + 1)));
            double dy = Math.max(0, Math.max(minY - y, y - (maxY + 1)));
            double dz = Math.max(0, Math.max(minZ - z, z - (maxZ + 1)));
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }

    private final Map<String, Marker> markers = new LinkedHashMap<>();
    private final Path file;
    private boolean dirty;

    public StructureMarkers(Path file) {
        this.file = file;
        load();
    }

    /**
     * This key matches the one load rebuilds, so loaded and newly applied markers for the same
     * start share one entry.
     */
    private static String key(ResourceLocation id, int chunkX, int chunkZ) {
        return id + "@" + chunkX + "," + chunkZ;
    }

    public Collection<Marker> all() {
        return markers.values();
    }

    /** Applies a locator result: adds, refines or removes markers. */
    public void apply(StructureLocator.Found f) {
        String key = key(f.id(), f.chunkX(), f.chunkZ());
        // A removal only deletes an existing marker, and dirty is set only if one was actually
        // there.
        if (f.removed()) {
            if (markers.remove(key) != null) {
                dirty = true;
            }
            return;
        }
        // The dirty flag is set inside the factory so it changes only when a new marker is
        // created.
        Marker m = markers.computeIfAbsent(key, k -> {
            dirty = true;
            return new Marker(f.id(), f.chunkX(), f.chunkZ());
        });
        // Only the first box is taken; later boxes for an already refined marker are ignored.
        if (f.box() != null && !m.refined) {
            m.minX = f.box().minX();
            m.minY = f.box().minY();
            m.minZ = f.box().minZ();
            m.maxX = f.box().maxX();
            m.maxY = f.box().maxY();
            m.maxZ = f.box().maxZ();
            m.refined = true;
            dirty = true;
        }
    }

    /** Marks refined markers the player is within reveal distance of as discovered. */
    public void updateDiscovery(double x, double y, double z, int revealDistance) {
        for (Marker m : markers.values()) {
            // Unrefined markers are never discovered, because their footprint is still the
            // chunk-sized guess.
            if (!m.discovered && m.refined && m.distanceTo(x, y, z) <= revealDistance) {
                m.discovered = true;
                dirty = true;
            }
        }
    }

    private void load() {
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                // Each line holds 11 space-separated fields in save's order; lines with another
                // count or an unparsable id are skipped.
                String[] p = line.trim().split(" ");
                if (p.length != 11) {
                    continue;
                }
                ResourceLocation id = ResourceLocation.tryParse(p[0]);
                if (id == null) {
                    continue;
                }
                Marker m = new Marker(id, Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                m.minX = Integer.parseInt(p[3]);
                m.minY = Integer.parseInt(p[4]);
                m.minZ = Integer.parseInt(p[5]);
                m.maxX = Integer.parseInt(p[6]);
                m.maxY = Integer.parseInt(p[7]);
                m.maxZ = Integer.parseInt(p[8]);
                m.refined = p[9].equals("1");
                m.discovered = p[10].equals("1");
                markers.put(key(id, m.chunkX, m.chunkZ), m);
            }
        } catch (IOException | NumberFormatException e) {
            TalriBex.LOGGER.warn("Could not read structure markers from {}", file, e);
        }
    }

    public void save() {
        if (!dirty) {
            return;
        }
        // Dirty is cleared before writing, so a failed write is not retried until another change
        // sets it again.
        dirty = false;
        List<String> lines = new ArrayList<>();
        for (Marker m : markers.values()) {
            lines.add(String.format(Locale.ROOT, "%s %d %d %d %d %d %d %d %d %d %d",
                m.id, m.chunkX, m.chunkZ, m.minX, m.minY, m.minZ, m.maxX, m.maxY, m.maxZ,
                m.refined ? 1 : 0, m.discovered ? 1 : 0));
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            TalriBex.LOGGER.warn("Could not write structure markers to {}", file, e);
        }
    }
}
