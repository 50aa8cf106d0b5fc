// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();

    private MapColor() {
    }
}
