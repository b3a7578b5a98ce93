// Stand-in for the host: the client options the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public int renderDistance = 2;

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
