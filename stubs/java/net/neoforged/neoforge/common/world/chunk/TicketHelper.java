// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.common.world.chunk;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** The saved block-owned tickets of one controller, handed to its validation callback. */
public class TicketHelper {
    private final Map<BlockPos, TicketSet> blockTickets;

    TicketHelper(Map<BlockPos, TicketSet> blockTickets) {
        this.blockTickets = blockTickets;
    }

    public Map<BlockPos, TicketSet> getBlockTickets() {
        return Collections.unmodifiableMap(blockTickets);
    }

    public void removeAllTickets(BlockPos owner) {
        blockTickets.remove(owner);
    }
}
