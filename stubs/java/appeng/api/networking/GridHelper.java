// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking;

import appeng.me.GridNode;

public final class GridHelper {
    private GridHelper() {
    }

    /** Joins two nodes; both then list the connection. Throws when they are already connected. */
    public static IGridConnection createConnection(IGridNode a, IGridNode b) {
        return GridNode.connect((GridNode) a, (GridNode) b);
    }
}
