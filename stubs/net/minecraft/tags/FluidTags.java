// Stand-in for the host: the fluid tags the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;

public final class FluidTags {
    /**
     * Typed by FluidState here; Minecraft's are TagKey<Fluid>.
     */
    public static final TagKey<FluidState> WATER = create("water");
    public static final TagKey<FluidState> LAVA = create("lava");

    private FluidTags() {}

    private static TagKey<FluidState> create(String name) {
        return TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
    }
}
