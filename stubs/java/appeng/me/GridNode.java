// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.core.AEConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

/** A node and its direct connections; channels are not routed here, each connection carries one. */
public class GridNode implements IGridNode {
    /**
     * Each node makes its own empty grid, so connected nodes never share one, unlike Applied
     * Energistics 2, where connected nodes belong to the same grid.
     */
    private final IGrid grid = new IGrid() {
    };
    private final Set<GridFlags> flags;
    private final List<IGridConnection> connections = new ArrayList<>();
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    @Nullable
    private UUID owner;

    public GridNode(Set<GridFlags> flags, @Nullable UUID owner) {
        this.flags = flags.isEmpty() ? EnumSet.noneOf(GridFlags.class) : EnumSet.copyOf(flags);
        this.owner = owner;
    }

    public static IGridConnection connect(GridNode a, GridNode b) {
        if (a.connections.stream().anyMatch(connection -> connection.a() == b || connection.b() == b)) {
            throw new IllegalStateException("Connection between " + a + " and " + b + " already exists");
        }
        IGridConnection connection = new IGridConnection() {
            @Override
            public IGridNode a() {
                return a;
            }

            @Override
            public IGridNode b() {
                return b;
            }

            @Override
            public void destroy() {
                a.connections.remove(this);
                b.connections.remove(this);
            }
        };
        a.connections.add(connection);
        b.connections.add(connection);
        return connection;
    }

    public void destroy() {
        new ArrayList<>(connections).forEach(IGridConnection::destroy);
    }

    public void setExposedOnSides(Set<Direction> exposedOnSides) {
        this.exposedOnSides = EnumSet.copyOf(exposedOnSides);
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public List<IGridConnection> getConnections() {
        return List.copyOf(connections);
    }

    @Override
    public int getMaxChannels() {
        if (AEConfig.instance().getChannelMode() == ChannelMode.INFINITE) {
            return Integer.MAX_VALUE;
        }
        return flags.contains(GridFlags.DENSE_CAPACITY) ? 32 : 8;
    }

    @Override
    public int getUsedChannels() {
        return Math.min(connections.size(), getMaxChannels());
    }

    @Override
    public boolean isExposedOnSide(Direction side) {
        return exposedOnSides.contains(side);
    }

    @Nullable
    @Override
    public UUID getOwningPlayerProfileId() {
        return owner;
    }
}
