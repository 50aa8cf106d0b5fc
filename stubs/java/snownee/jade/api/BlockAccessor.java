// Stand-in for Jade 15, not the real class.
package snownee.jade.api;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Only part of Jade's accessor interface.
 */
public interface BlockAccessor {
    @Nullable
    BlockEntity getBlockEntity();

    CompoundTag getServerData();

    Player getPlayer();
}
