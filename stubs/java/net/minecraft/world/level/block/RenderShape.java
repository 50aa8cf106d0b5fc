// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
