// Stand-in for the host: one waystone as the Waystones mod sends it to the client.
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Waystone {
    private final UUID uid;
    private final ResourceLocation type;
    private final Component name;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final boolean valid;
    private final boolean isTransient;

    public Waystone(UUID uid, ResourceLocation type, Component name, ResourceKey<Level> dimension, BlockPos pos, boolean valid, boolean isTransient) {
        this.uid = uid;
        this.type = type;
        this.name = name;
        this.dimension = dimension;
        this.pos = pos;
        this.valid = valid;
        this.isTransient = isTransient;
    }

    public UUID getWaystoneUid() {
        return uid;
    }

    public ResourceLocation getWaystoneType() {
        return type;
    }

    public Component getEffectiveName() {
        return name;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public BlockPos getPos() {
        return pos;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isTransient() {
        return isTransient;
    }
}
