// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;

public interface IGridNode {
    IGrid getGrid();

    List<IGridConnection> getConnections();

    int getMaxChannels();

    int getUsedChannels();

    boolean isExposedOnSide(Direction side);

    @Nullable
    UUID getOwningPlayerProfileId();
}
