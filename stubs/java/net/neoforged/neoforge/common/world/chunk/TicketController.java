// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.common.world.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Records forced chunks per level, controller and owner; a forced chunk stays loaded. */
public class TicketController {
    static final List<TicketController> CONTROLLERS = new ArrayList<>();
    private static final Map<ServerLevel, Map<TicketController, Map<BlockPos, TicketSet>>> TICKETS = new WeakHashMap<>();
    private final ResourceLocation id;
    @Nullable
    private final LoadingValidationCallback callback;

    public TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() {
        return id;
    }

    /**
     * Only records the ticket; NeoForge also adds it to the level's chunk source, so the chunk
     * actually loads.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Map<BlockPos, TicketSet> owners = TICKETS.computeIfAbsent(level, ignored -> new HashMap<>())
                .computeIfAbsent(this, ignored -> new HashMap<>());
        long chunk = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        if (add) {
            TicketSet set = owners.computeIfAbsent(owner.immutable(), ignored -> new TicketSet(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? set.ticking() : set.nonTicking()).add(chunk);
        }
        TicketSet set = owners.get(owner);
        boolean changed = set != null && (ticking ? set.ticking() : set.nonTicking()).remove(chunk);
        if (set != null && set.ticking().isEmpty() && set.nonTicking().isEmpty()) {
            owners.remove(owner);
        }
        return changed;
    }

    /** The tickets this controller holds in a level, by owner. */
    public static Map<BlockPos, TicketSet> tickets(ServerLevel level, TicketController controller) {
        return TICKETS.getOrDefault(level, Map.of()).getOrDefault(controller, Map.of());
    }

    public static List<TicketController> controllers() {
        return List.copyOf(CONTROLLERS);
    }

    /**
     * Like tickets, controllers and reload, this static query exists only in this stub; NeoForge's
     * TicketController offers none of them.
     */
    public static boolean isForced(ServerLevel level, long chunk) {
        return TICKETS.getOrDefault(level, Map.of()).values().stream().flatMap(owners -> owners.values().stream())
                .anyMatch(set -> set.ticking().contains(chunk) || set.nonTicking().contains(chunk));
    }

    /** A level's saved tickets, loaded into the next level: each controller validates its own first. */
    public static void reload(ServerLevel saved, ServerLevel loaded) {
        Map<TicketController, Map<BlockPos, TicketSet>> kept = new HashMap<>();
        for (TicketController controller : CONTROLLERS) {
            Map<BlockPos, TicketSet> owners = new HashMap<>();
            tickets(saved, controller).forEach((owner, set) -> owners.put(owner,
                    new TicketSet(new LongOpenHashSet(set.nonTicking()), new LongOpenHashSet(set.ticking()))));
            if (controller.callback != null) {
                controller.callback.validateTickets(loaded, new TicketHelper(owners));
            }
            kept.put(controller, owners);
        }
        TICKETS.put(loaded, kept);
    }
}
