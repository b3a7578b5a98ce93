// Stand-in for the host: a chat text, plain or by translation key (no language is loaded, so a key reads as itself).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Text(text);
    }

    static Component translatable(String key) {
        return new Text(key);
    }

    record Text(String getString) implements Component {}
}
