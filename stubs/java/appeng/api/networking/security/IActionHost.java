// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking.security;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
