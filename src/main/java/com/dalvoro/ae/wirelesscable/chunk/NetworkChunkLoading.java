package com.dalvoro.ae.wirelesscable.chunk;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

/**
 * Keeps the chunks around each wireless bus force-loaded while general.forceChunk is on. Tickets
 * are ticking and owned by the bus's position.
 */
public final class NetworkChunkLoading {
    private static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("aewirelesschannel", "wireless_bus"),
            new ChunkLoadingCallback());
    /**
     * Per level, the chunks each bus position holds a ticket for. Weak level keys let an unloaded
     * level drop its whole map.
     */
    private static final Map<ServerLevel, Map<BlockPos, Set<Long>>> HELD = new WeakHashMap<>();

    private NetworkChunkLoading() {
    }

    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    public static void update(WirelessBusBlockEntity bus) {
        if (!(bus.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = bus.getBlockPos().immutable();
        int radius = ModConfig.CHUNK_LOADING_RADIUS.get();
        if (!ModConfig.FORCE_CHUNK_LOADING.get()) {
            unregister(level, pos);
            bus.setChunkLoadingInfo(false, radius, 0, 0, 0, -1);
            return;
        }

        ChunkPos center = new ChunkPos(pos);
        Set<Long> wanted = new HashSet<>();
        for (int x = center.x - radius; x <= center.x + radius; x++) {
            for (int z = center.z - radius; z <= center.z + radius; z++) {
                wanted.add(ChunkPos.asLong(x, z));
            }
        }
        Map<BlockPos, Set<Long>> levelHeld = HELD.computeIfAbsent(level, ignored -> new HashMap<>());
        Set<Long> held = levelHeld.computeIfAbsent(pos, ignored -> new HashSet<>());
        // A smaller radius releases the chunks outside it.
        for (long chunk : Set.copyOf(held)) {
            if (!wanted.contains(chunk)) {
                force(level, pos, chunk, false);
                held.remove(chunk);
            }
        }
        for (long chunk : wanted) {
            if (!held.contains(chunk)) {
                force(level, pos, chunk, true);
                held.add(chunk);
            }
        }

        int shared = 0;
        for (long chunk : held) {
            for (Map.Entry<BlockPos, Set<Long>> other : levelHeld.entrySet()) {
                if (!other.getKey().equals(pos) && other.getValue().contains(chunk)) {
                    shared++;
                    break;
                }
            }
        }
        // NeoForge sets no cap on tickets per owner, so the limit is reported as -1.
        bus.setChunkLoadingInfo(true, radius, wanted.size(), held.size(), shared, -1);
    }

    /**
     * Releases every chunk held for the position and forgets it.
     */
    public static void unregister(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Set<Long>> levelHeld = HELD.get(level);
        Set<Long> held = levelHeld == null ? null : levelHeld.remove(pos);
        if (held != null) {
            for (long chunk : held) {
                force(level, pos, chunk, false);
            }
        }
    }

    /**
     * Keeps the saved tickets of positions that still hold a wireless bus while forceChunk is on
     * and takes them into the bookkeeping; all others are removed.
     */
    public static void restoreTickets(TicketHelper tickets, ServerLevel level) {
        for (var entry : Map.copyOf(tickets.getBlockTickets()).entrySet()) {
            BlockPos owner = entry.getKey();
            if (!ModConfig.FORCE_CHUNK_LOADING.get()
                    || !(level.getBlockState(owner).getBlock() instanceof WirelessBusBlock)) {
                tickets.removeAllTickets(owner);
                continue;
            }
            Set<Long> held = HELD.computeIfAbsent(level, ignored -> new HashMap<>())
                    .computeIfAbsent(owner.immutable(), ignored -> new HashSet<>());
            held.addAll(entry.getValue().ticking());
            held.addAll(entry.getValue().nonTicking());
        }
    }

    private static void force(ServerLevel level, BlockPos owner, long chunk, boolean add) {
        CONTROLLER.forceChunk(level, owner, ChunkPos.getX(chunk), ChunkPos.getZ(chunk), add, true);
    }
}
