// Stand-in for Jade 15, not the real class.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.config.IPluginConfig;

/** The plugins' registrations, and the host's part of a player looking at a block. */
public final class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    public static final WailaRegistration INSTANCE = new WailaRegistration();
    private final List<Registered<IServerDataProvider<BlockAccessor>>> dataProviders = new ArrayList<>();
    private final List<Registered<IBlockComponentProvider>> components = new ArrayList<>();

    private WailaRegistration() {
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(new Registered<>(dataProvider, blockEntityClass));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(new Registered<>(provider, blockClass));
    }

    /**
     * The server data providers fill a tag for the block entity there; the client's component
     * providers then build the tooltip from that tag, for the client's player.
     */
    public List<Component> lookAt(ServerPlayer player, BlockPos pos) {
        // Jade gathers server data on the server and sends it to the client. Here both steps run
        // in one call, and the client side is given a copy of the tag.
        BlockEntity blockEntity = player.serverLevel().getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        for (Registered<IServerDataProvider<BlockAccessor>> registered : dataProviders) {
            if (registered.target().isInstance(blockEntity)) {
                registered.provider().appendServerData(data, new Accessor(blockEntity, data, player));
            }
        }
        Player viewer = Minecraft.getInstance().player != null ? Minecraft.getInstance().player : player;
        BlockAccessor accessor = new Accessor(blockEntity, data.copy(), viewer);
        Block block = player.serverLevel().getBlockState(pos).getBlock();
        List<Component> lines = new ArrayList<>();
        for (Registered<IBlockComponentProvider> registered : components) {
            if (registered.target().isInstance(block)) {
                registered.provider().appendTooltip(lines::add, accessor, new IPluginConfig() { });
            }
        }
        return lines;
    }

    private record Registered<P>(P provider, Class<?> target) {
    }

    private record Accessor(BlockEntity blockEntity, CompoundTag serverData, Player player) implements BlockAccessor {
        @Override
        public BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Override
        public CompoundTag getServerData() {
            return serverData;
        }

        @Override
        public Player getPlayer() {
            return player;
        }
    }
}
