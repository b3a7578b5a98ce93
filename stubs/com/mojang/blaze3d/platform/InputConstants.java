// Stand-in for the host: key codes as keys, and the key state the host sets.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    /** Host side: a key went down or up. */
    public static void setKeyDown(int keyCode, boolean down) {
        if (down) {
            DOWN.add(keyCode);
        } else {
            DOWN.remove(keyCode);
        }
    }

    /**
     * Reads the keys the host set, unlike Minecraft, which asks GLFW.
     */
    public static boolean isKeyDown(int keyCode) {
        return DOWN.contains(keyCode);
    }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int getValue) {}
}
