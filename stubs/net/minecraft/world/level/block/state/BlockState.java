// Stand-in for the host: one state of a block, its property values fixed.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    @Override
    protected Block owner() {
        return block;
    }

    public Block getBlock() {
        return block;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    /** The state of the same block with one property changed. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        // A value the property does not allow throws NoSuchElementException here; Minecraft throws
        // IllegalArgumentException.
        return block.getStateDefinition().getPossibleStates().stream()
                .filter(s -> s.values.entrySet().stream().allMatch(e -> e.getKey() == property
                        ? e.getValue().equals(value) : e.getValue().equals(values.get(e.getKey()))))
                .findFirst().orElseThrow();
    }

    /** The block's own fluid, or water in a waterlogged state. */
    public FluidState getFluidState() {
        FluidState own = block.properties.fluid;
        return own.isEmpty() && getOptionalValue(BlockStateProperties.WATERLOGGED).orElse(false) ? FluidState.WATER : own;
    }

    @Override
    public String toString() {
        // Prints property values as a map in braces, where Minecraft lists them in square
        // brackets.
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
