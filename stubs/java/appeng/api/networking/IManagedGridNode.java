// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A block entity's node: its settings are kept here, and the node itself exists once created. */
public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setInWorldNode(boolean accessible);

    void setExposedOnSides(Set<Direction> directions);

    void setOwningPlayer(Player owner);

    @Nullable
    IGridNode getNode();

    boolean isReady();

    boolean isActive();

    void create(Level level, @Nullable BlockPos blockPos);

    void destroy();

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);
}
