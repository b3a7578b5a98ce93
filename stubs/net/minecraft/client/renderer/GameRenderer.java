// Stand-in for the host: the shaders the mod selects, by name (there is no GPU).
package net.minecraft.client.renderer;

public final class GameRenderer {
    private GameRenderer() {}

    public static String getPositionColorShader() {
        return "position_color";
    }

    public static String getPositionTexShader() {
        return "position_tex";
    }
}
