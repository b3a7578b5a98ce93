// Stand-in for the host: the world renderer; there is no renderer here, so it only counts rebuild requests.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int rebuilds;

    public void allChanged() {
        rebuilds++;
    }

    public int rebuilds() {
        return rebuilds;
    }
}
