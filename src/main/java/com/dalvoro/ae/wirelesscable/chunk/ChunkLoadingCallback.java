package com.dalvoro.ae.wirelesscable.chunk;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.world.chunk.LoadingValidationCallback;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

public class ChunkLoadingCallback implements LoadingValidationCallback {
    @Override
    public void validateTickets(ServerLevel level, TicketHelper tickets) {
        // NeoForge passes the tickets saved with the level here when that level loads.
        NetworkChunkLoading.restoreTickets(tickets, level);
    }
}
