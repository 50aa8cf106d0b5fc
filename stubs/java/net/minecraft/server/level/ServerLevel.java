// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * The integrated server's level: blocks, block entities, chunks that are loaded or not, game
 * time and spawned entities. Every chunk is loaded until the host unloads it.
 */
public class ServerLevel extends Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Block entities of unloaded chunks, kept only as saved data. */
    private final Map<BlockPos, CompoundTag> unloadedBlockEntities = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Runnable> nextTick = new ArrayList<>();
    private long gameTime;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(false, dimension);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(new ChunkPos(pos).toLong());
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    /** As vanilla: the new state is set, the old one's onRemove runs, then the block entity follows. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        old.onRemove(this, pos, state, false);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock block && (blockEntity = block.newBlockEntity(pos, state)) != null) {
            addBlockEntity(blockEntity);
        }
        return true;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    private void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.onLoad();
    }

    private void loadBlockEntity(BlockPos pos, CompoundTag data) {
        BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), data, registryAccess());
        if (blockEntity != null) {
            addBlockEntity(blockEntity);
        }
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Runs the task at the start of the next tick, as the server's task queue does. */
    public void onNextTick(Runnable task) {
        nextTick.add(task);
    }

    public void tick() {
        gameTime++;
        List<Runnable> tasks = new ArrayList<>(nextTick);
        nextTick.clear();
        tasks.forEach(Runnable::run);
        new ArrayList<>(blockEntities.values()).forEach(this::tickBlockEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Unloads a chunk unless a ticket forces it; its block entities are kept only as saved data. */
    public boolean unloadChunk(int chunkX, int chunkZ) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (TicketController.isForced(this, chunk) || !unloadedChunks.add(chunk)) {
            return false;
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (new ChunkPos(blockEntity.getBlockPos()).toLong() == chunk) {
                unloadedBlockEntities.put(blockEntity.getBlockPos(), blockEntity.saveWithFullMetadata(registryAccess()));
                blockEntity.onChunkUnloaded();
                blockEntities.remove(blockEntity.getBlockPos());
            }
        }
        return true;
    }

    /** Loads a chunk again, creating its block entities anew from their saved data. */
    public void loadChunk(int chunkX, int chunkZ) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        if (unloadedChunks.remove(chunk)) {
            for (BlockPos pos : new ArrayList<>(unloadedBlockEntities.keySet())) {
                if (new ChunkPos(pos).toLong() == chunk) {
                    loadBlockEntity(pos, unloadedBlockEntities.remove(pos));
                }
            }
        }
    }

    /**
     * Saves this level and loads it again as a new level, as a server restart does: blocks, block
     * entity data and forced-chunk tickets are kept, and the players move to the new level.
     */
    public ServerLevel saveAndReload() {
        ServerLevel loaded = new ServerLevel(dimension());
        loaded.gameTime = gameTime;
        loaded.blocks.putAll(blocks);
        Map<BlockPos, CompoundTag> saved = new HashMap<>(unloadedBlockEntities);
        for (BlockEntity blockEntity : blockEntities.values()) {
            saved.put(blockEntity.getBlockPos(), blockEntity.saveWithFullMetadata(registryAccess()));
            blockEntity.onChunkUnloaded();
        }
        blockEntities.clear();
        saved.forEach(loaded::loadBlockEntity);
        TicketController.reload(this, loaded);
        for (ServerPlayer player : players) {
            player.setLevel(loaded);
            loaded.players.add(player);
        }
        players.clear();
        return loaded;
    }
}
