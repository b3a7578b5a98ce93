// Stand-in for the host: Balm's event dispatch by event class.
package net.blay09.mods.balm.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BalmEvents {
    private record Listener<T>(Class<T> type, Consumer<T> consumer) {}

    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T> void onEvent(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener<>(type, listener));
    }

    /** Hands the event to every listener of its class, in the order they were added. */
    public void fireEvent(Object event) {
        for (Listener<?> listener : listeners) {
            deliver(listener, event);
        }
    }

    private static <T> void deliver(Listener<T> listener, Object event) {
        if (listener.type().isInstance(event)) {
            listener.consumer().accept(listener.type().cast(event));
        }
    }
}
