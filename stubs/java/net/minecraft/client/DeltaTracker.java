// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
