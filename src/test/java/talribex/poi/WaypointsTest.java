/*
 * Checks default naming, removal by value, saving to a text file, and that a reload skips lines it
 * cannot read.
 */
package talribex.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaypointsTest {

    @Test
    void addDeleteDefaultNamesAndReadBack(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("world/waypoints.txt");
        var waypoints = new Waypoints(file);
        var home = new Waypoints.Waypoint("Waypoint 1", 1, 64, -2);
        var mine = new Waypoints.Waypoint("Deep mine shaft", -300, -40, 12);
        waypoints.add(home);
        waypoints.add(mine);
        waypoints.add(new Waypoints.Waypoint("Waypoint 3", 0, 0, 0));
        // "Waypoint 1" and "Waypoint 3" are taken, so the gap is filled first.
        assertEquals("Waypoint 2", waypoints.nextDefaultName());
        // Removing the record equal to home frees "Waypoint 1", which is again the lowest free
        // number.
        waypoints.remove(home);
        assertEquals("Waypoint 1", waypoints.nextDefaultName());
        waypoints.save();

        // Two bad lines are appended, one with non-numeric fields and one too short; the reload
        // keeps only the two good entries, in their saved order.
        Files.writeString(file, Files.readString(file) + "oops not-a-number 3 Bad\n7 8\n");
        assertEquals(List.of(mine, new Waypoints.Waypoint("Waypoint 3", 0, 0, 0)), new Waypoints(file).all());
    }
}
