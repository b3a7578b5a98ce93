// Stand-in for the host: every state a block can take, one per combination of its property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final List<BlockState> states;

    public StateDefinition(Block block, List<Property<?>> properties) {
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new HashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (var combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    var copy = new HashMap<>(combination);
                    copy.put(property, value);
                    next.add(copy);
                }
            }
            combinations = next;
        }
        states = combinations.stream().map(values -> new BlockState(block, values)).toList();
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }
}
