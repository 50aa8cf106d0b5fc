/*
 * Tests force-loading of chunks around buses through the mod's ticket controller, which is found
 * by its namespace among all registered controllers. One test follows two buses through a radius
 * change, a removal and switching forceChunk off. The other checks which saved tickets survive a
 * reload.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketSet;

import org.junit.jupiter.api.Test;

class ChunkLoadingTest {
    /**
     * FIRST lies in chunk (0, 0) and SECOND in chunk (1, 0). With radius 1 their 3×3 areas overlap
     * in the 2×3 = 6 chunks with x 0 to 1 and z -1 to 1.
     */
    private static final BlockPos FIRST = new BlockPos(8, 64, 8);
    private static final BlockPos SECOND = new BlockPos(24, 64, 8);

    private static TicketController controller() {
        return TicketController.controllers().stream()
                .filter(controller -> controller.id().getNamespace().equals("aewirelesschannel")).findFirst().orElseThrow();
    }

    private static Map<BlockPos, TicketSet> tickets(ServerLevel level) {
        return TicketController.tickets(level, controller());
    }

    @Test
    void busesForceLoadTheirRadiusAndReportHeldAndSharedChunks() throws Exception {
        ModHost host = ModHost.start();
        ModConfig.FORCE_CHUNK_LOADING.set(true);
        WirelessBusBlockEntity first = host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), FIRST);
        WirelessBusBlockEntity second = host.place(ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get(), SECOND);
        // Each bus counts the others' chunks as they stood at its own update, so the second pass
        // shows the sharing both ways.
        host.ticks(40);
        assertTrue(first.isChunkLoadingEnabled());
        assertEquals(9, tickets(host.level).get(FIRST).ticking().size());
        assertEquals(9, first.getChunkLoadingExpected());
        assertEquals(9, first.getChunkLoadingHeld());
        assertEquals(6, first.getChunkLoadingShared());
        assertEquals(6, second.getChunkLoadingShared());
        // Chunk (-1, -1) is inside FIRST's area, so it cannot unload while that ticket is held.
        assertFalse(host.level.unloadChunk(-1, -1));

        ModConfig.CHUNK_LOADING_RADIUS.set(0);
        host.ticks(40);
        // With radius 0 each bus holds only its own chunk. ChunkPos.asLong(0, 0) is 0, and the two
        // buses no longer overlap.
        assertEquals(Set.of(0L), tickets(host.level).get(FIRST).ticking());
        assertEquals(0, first.getChunkLoadingShared());
        assertEquals(1, second.getChunkLoadingHeld());

        // Breaking a bus releases its tickets at once, without waiting for a tick.
        host.player.gameMode.destroyBlock(SECOND);
        assertFalse(tickets(host.level).containsKey(SECOND));
        ModConfig.FORCE_CHUNK_LOADING.set(false);
        host.ticks(20);
        assertFalse(first.isChunkLoadingEnabled());
        assertTrue(tickets(host.level).isEmpty());
        assertTrue(host.level.unloadChunk(0, 0));
    }

    @Test
    void reloadKeepsTicketsOfBusesThatAreStillThere() throws Exception {
        ModHost host = ModHost.start();
        ModConfig.FORCE_CHUNK_LOADING.set(true);
        host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), FIRST);
        host.ticks(20);
        BlockPos gone = new BlockPos(200, 64, 200);
        // A ticket owned by a position with no bus, covering chunk (12, 12), must be dropped on
        // reload.
        controller().forceChunk(host.level, gone, 12, 12, true, true);

        host.reload();
        assertEquals(Set.of(FIRST), tickets(host.level).keySet());
        assertFalse(host.level.unloadChunk(1, 1));
        assertTrue(host.level.unloadChunk(12, 12));
        host.ticks(20);
        // restoreTickets puts the kept tickets into the held set, so the next update counts all 9
        // chunks as held and forces none of them again.
        assertEquals(9, host.bus(FIRST).getChunkLoadingHeld());

        ModConfig.FORCE_CHUNK_LOADING.set(false);
        host.reload();
        assertTrue(tickets(host.level).isEmpty());
    }
}
