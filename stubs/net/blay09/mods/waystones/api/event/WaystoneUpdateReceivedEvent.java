// Stand-in for the host: one waystone changed on the server.
package net.blay09.mods.waystones.api.event;

import net.blay09.mods.waystones.api.Waystone;

public class WaystoneUpdateReceivedEvent {
    private final Waystone waystone;

    public WaystoneUpdateReceivedEvent(Waystone waystone) {
        this.waystone = waystone;
    }

    public Waystone getWaystone() {
        return waystone;
    }
}
