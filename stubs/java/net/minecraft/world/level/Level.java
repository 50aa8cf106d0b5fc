// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public abstract long getGameTime();

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always sets air with flags 3 here; Minecraft leaves the position's fluid block and adds
        // a flag when isMoving is true.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public abstract void removeBlockEntity(BlockPos pos);

    /** No neighbour here reacts to updates. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Sounds and particles are not played here. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /**
     * Entities are never added here; Minecraft spawns them.
     */
    public boolean addFreshEntity(Entity entity) {
        return false;
    }
}
