// Stand-in for the host: the fluid in a block (empty, water or lava) with its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Set.of());
    public static final FluidState WATER = new FluidState(Set.of(FluidTags.WATER));
    public static final FluidState LAVA = new FluidState(Set.of(FluidTags.LAVA));

    private final Set<TagKey<FluidState>> tags;

    private FluidState(Set<TagKey<FluidState>> tags) {
        this.tags = tags;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean is(TagKey<FluidState> tag) {
        return tags.contains(tag);
    }
}
