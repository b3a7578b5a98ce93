// Stand-in for the host: one waystone was removed on the server.
package net.blay09.mods.waystones.api.event;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class WaystoneRemoveReceivedEvent {
    private final ResourceLocation waystoneType;
    private final UUID waystoneId;

    public WaystoneRemoveReceivedEvent(ResourceLocation waystoneType, UUID waystoneId) {
        this.waystoneType = waystoneType;
        this.waystoneId = waystoneId;
    }

    public ResourceLocation getWaystoneType() {
        return waystoneType;
    }

    public UUID getWaystoneId() {
        return waystoneId;
    }
}
