/*
 * Mirrors the waystones the client receives into MapPoints, keyed by the waystone uid string and
 * grouped by type. A full list event clears that type's group and adds each listed waystone again.
 * Update and remove events edit one point at a time. None of this happens until init registers the
 * handlers.
 */
package talribex.compat;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.BalmEvents;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystoneTypes;
import net.blay09.mods.waystones.api.event.WaystoneRemoveReceivedEvent;
import net.blay09.mods.waystones.api.event.WaystoneUpdateReceivedEvent;
import net.blay09.mods.waystones.api.event.WaystonesListReceivedEvent;

import talribex.poi.MapPoints;

/**
 * Waystones (Balm events) as map points, grouped by waystone type.
 */
public final class WaystonesCompat {
	private WaystonesCompat() {}

	public static void init() {
		BalmEvents events = Balm.getEvents();
		events.onEvent(WaystonesListReceivedEvent.class, e -> {
			String group = e.getWaystoneType().toString();
			// Clearing the group first drops waystones that are absent from the new list.
			MapPoints.removeIf(p -> p.group().equals(group));
			for (Waystone w : e.getWaystones()) update(w);
		});
		events.onEvent(WaystoneUpdateReceivedEvent.class, e -> update(e.getWaystone()));
		events.onEvent(WaystoneRemoveReceivedEvent.class, e -> MapPoints.remove(e.getWaystoneId().toString()));
	}

	private static void update(Waystone waystone) {
		String id = waystone.getWaystoneUid().toString();
		// Twinbound feather waystones are not shown on the map
		boolean twinbound = waystone.getWaystoneType().equals(WaystoneTypes.TWINBOUND_FEATHER);
		// Invalid, transient and twinbound waystones are removed, not just skipped, so a point
		// stored earlier for the same id disappears.
		if (!waystone.isValid() || waystone.isTransient() || twinbound) {
			MapPoints.remove(id);
			return;
		}
		MapPoints.put(new MapPoints.Point(id, waystone.getWaystoneType().toString(),
				waystone.getEffectiveName(), waystone.getDimension(), waystone.getPos()));
	}
}
