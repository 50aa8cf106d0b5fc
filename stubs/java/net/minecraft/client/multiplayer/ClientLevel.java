// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client's view: it sees the integrated server's blocks and writes none itself. */
public class ClientLevel extends Level {
    private final LocalPlayer player;

    public ClientLevel(LocalPlayer player) {
        super(true, player.server().level().dimension());
        this.player = player;
    }

    /**
     * Every read goes straight to the integrated server's level, so changes show at once;
     * Minecraft's client keeps its own chunk copies, updated by packets.
     */
    private ServerLevel server() {
        return player.server().serverLevel();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server().getBlockState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server().getBlockEntity(pos);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return server().hasChunkAt(pos);
    }

    @Override
    public long getGameTime() {
        return server().getGameTime();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
    }
}
