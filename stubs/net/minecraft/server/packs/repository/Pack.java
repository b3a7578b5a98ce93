// Stand-in for the host: a pack offered to the pack list: its folder inside the mod's resources and its settings.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public record Pack(ResourceLocation location, PackType type, Component title, PackSource source, boolean alwaysActive, Position position) {
    /** The pack's root on the class path. */
    public String root() {
        return location.getPath() + "/";
    }

    public enum Position {
        TOP, BOTTOM
    }
}
