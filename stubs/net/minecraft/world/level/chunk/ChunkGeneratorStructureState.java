// Stand-in for the host: the generator's seed, its structure sets and the ring positions it computed.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

public class ChunkGeneratorStructureState {
    private final long seed;
    private final List<Holder<StructureSet>> sets;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> rings;

    public ChunkGeneratorStructureState(long seed, List<Holder<StructureSet>> sets, Map<ConcentricRingsStructurePlacement, List<ChunkPos>> rings) {
        this.seed = seed;
        this.sets = sets;
        this.rings = rings;
    }

    public long getLevelSeed() {
        return seed;
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return sets;
    }

    /** The ring positions of a placement, or null before they are computed. */
    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        // Never computes missing rings here; Minecraft generates them first and waits.
        return rings.get(placement);
    }
}
