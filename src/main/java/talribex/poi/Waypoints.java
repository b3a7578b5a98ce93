package talribex.poi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import talribex.TalriBex;

/**
 * The player's own waypoints for one world and dimension, kept in a text file: one line per
 * waypoint, "x y z name", where the name may hold spaces.
 */
public final class Waypoints {

    /** A named waypoint at a block position. */
    public record Waypoint(String name, int x, int y, int z) {}

    /**
     * Kept in insertion order, which all() exposes and save() writes back out in the same order.
     */
    private final List<Waypoint> waypoints = new ArrayList<>();
    private final Path file;
    private boolean dirty;

    public Waypoints(Path file) {
        this.file = file;
        load();
    }

    /** The waypoints in the order they were added. */
    public List<Waypoint> all() {
        // The live list is returned. Only add() and remove() mark the file for saving, so edits
        // made through this list are not written by save().
        return waypoints;
    }

    public void add(Waypoint waypoint) {
        waypoints.add(waypoint);
        dirty = true;
    }

    public void remove(Waypoint waypoint) {
        // Only an actual removal sets dirty. Records compare by name and all three coordinates, so
        // a waypoint that differs in any of them is not removed.
        dirty |= waypoints.remove(waypoint);
    }

    /** The first of "Waypoint 1", "Waypoint 2", ... that no waypoint is named yet. */
    public String nextDefaultName() {
        // The loop always ends: n waypoints can use at most n of these names, so one of 1 to n + 1
        // is free.
        for (int i = 1; ; i++) {
            String name = "Waypoint " + i;
            if (waypoints.stream().noneMatch(w -> w.name().equals(name))) {
                return name;
            }
        }
    }

    private void load() {
        // With no file yet the list simply starts empty.
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                // Lines without three numbers and a name are skipped.
                String[] p = line.trim().split(" ", 4);
                if (p.length != 4 || p[3].isBlank()) {
                    continue;
                }
                try {
                    waypoints.add(new Waypoint(p[3], Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])));
                } catch (NumberFormatException e) {
                    // skipped like any other line that cannot be read
                }
            }
        } catch (IOException e) {
            TalriBex.LOGGER.warn("Could not read waypoints from {}", file, e);
        }
    }

    /** Writes the file when a waypoint was added or removed since the last save. */
    public void save() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so a failed write is logged and not tried again until the next
        // add or remove.
        dirty = false;
        List<String> lines = new ArrayList<>();
        for (Waypoint w : waypoints) {
            // Locale.ROOT keeps the numbers in plain ASCII digits that Integer.parseInt in load()
            // reads back.
            lines.add(String.format(Locale.ROOT, "%d %d %d %s", w.x(), w.y(), w.z(), w.name()));
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            TalriBex.LOGGER.warn("Could not write waypoints to {}", file, e);
        }
    }
}
