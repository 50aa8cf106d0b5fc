// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking;

import javax.annotation.Nullable;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(Direction dir);

    AECableType getCableConnectionType(Direction dir);
}
