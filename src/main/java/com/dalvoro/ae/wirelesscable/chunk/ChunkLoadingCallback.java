package com.dalvoro.ae.wirelesscable.chunk;

import java.util.List;

import net.minecraft.world.World;
import net.minecraftforge.common.ForgeChunkManager;

public class ChunkLoadingCallback implements ForgeChunkManager.LoadingCallback {
    @Override
    public void ticketsLoaded(List<ForgeChunkManager.Ticket> tickets, World world) {
        // Forge passes the tickets saved with the world here when that world loads.
        NetworkChunkLoading.restoreTickets(tickets, world);
    }
}
