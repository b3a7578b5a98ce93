// Stand-in for the host: the world renderer; there is no renderer here, so a rebuild request does nothing.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void allChanged() {}
}
