// Stand-in for the host: the Waystones mod's waystone type ids.
package net.blay09.mods.waystones.api;

import net.minecraft.resources.ResourceLocation;

public final class WaystoneTypes {
    public static final ResourceLocation WAYSTONE = id("waystone");
    public static final ResourceLocation SHARESTONE = id("sharestone");
    public static final ResourceLocation TWINBOUND_FEATHER = id("twinbound_feather");

    private WaystoneTypes() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("waystones", path);
    }
}
