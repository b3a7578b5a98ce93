// Stand-in for the host: collects the packs mods offer from inside their resources.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final List<Pack> packs = new ArrayList<>();

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packName, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        packs.add(new Pack(packLocation, packType, packName, packSource, alwaysActive, packPosition));
    }

    public List<Pack> packs() {
        return packs;
    }
}
