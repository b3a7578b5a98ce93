// Stand-in for the host: collects the HUD layers mods add.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<LayeredDraw.Layer> layers = new ArrayList<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        // The id is ignored in this stub; NeoForge keys each layer by it.
        layers.add(layer);
    }

    /** The layers in drawing order. */
    public List<LayeredDraw.Layer> layers() {
        return layers;
    }
}
