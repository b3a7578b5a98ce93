// Stand-in for the host: a registered config: its type, spec, owner and file.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, ModContainer container, Path file) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
