package talribex.poi;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The set of named map markers, keyed by id.
 */
public final class MapPoints {
    /** A named marker at a block position in a dimension. */
    public record Point(String id, String group, Component name, ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Concurrent map, so callers on different threads can modify it without external locking.
     */
    private static final Map<String, Point> POINTS = new ConcurrentHashMap<>();

    private MapPoints() {}

    public static Collection<Point> all() {
        // A live view, not a copy. Iteration sees concurrent changes without throwing.
        return POINTS.values();
    }

    public static void put(Point point) {
        // A point with an existing id replaces the earlier one.
        POINTS.put(point.id(), point);
    }

    public static void remove(String id) {
        POINTS.remove(id);
    }

    /** Drops every point matching {@code filter}. */
    public static void removeIf(Predicate<Point> filter) {
        // Removing through the values view deletes the matching entries from the map itself.
        POINTS.values().removeIf(filter);
    }

    public static void clear() {
        POINTS.clear();
    }
}
