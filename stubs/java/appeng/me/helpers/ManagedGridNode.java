// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.me.helpers;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.me.GridNode;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ManagedGridNode implements IManagedGridNode {
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private String tagName = "gn";
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    @Nullable
    private UUID owner;
    @Nullable
    private GridNode node;

    @Override
    public IManagedGridNode setFlags(GridFlags... requiredFlags) {
        flags.clear();
        flags.addAll(List.of(requiredFlags));
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean accessible) {
        // The flag is dropped in this stub; AE2 stores it to mark whether the node is an in-world
        // node.
        return this;
    }

    @Override
    public void setExposedOnSides(Set<Direction> directions) {
        exposedOnSides = EnumSet.copyOf(directions);
        if (node != null) {
            node.setExposedOnSides(exposedOnSides);
        }
    }

    @Override
    public void setOwningPlayer(Player owner) {
        this.owner = owner.getUUID();
        if (node != null) {
            node.setOwner(this.owner);
        }
    }

    @Nullable
    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    /** A created node is powered and online here. */
    @Override
    public boolean isActive() {
        return node != null;
    }

    @Override
    public void create(Level level, @Nullable BlockPos blockPos) {
        if (node == null && !level.isClientSide) {
            node = new GridNode(flags, owner);
            node.setExposedOnSides(exposedOnSides);
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.destroy();
            node = null;
        }
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        CompoundTag data = tag.getCompound(tagName);
        owner = data.hasUUID("owner") ? data.getUUID("owner") : null;
        if (node != null) {
            node.setOwner(owner);
        }
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        if (owner != null) {
            CompoundTag data = new CompoundTag();
            data.putUUID("owner", owner);
            tag.put(tagName, data);
        }
    }
}
