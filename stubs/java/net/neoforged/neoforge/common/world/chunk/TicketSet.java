// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;

public record TicketSet(LongSet nonTicking, LongSet ticking) {
}
