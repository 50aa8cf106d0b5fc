/*
 * Supplies Jade block tooltips for wireless buses in two halves that share one CompoundTag.
 * appendServerData, the server-data half, copies the bus's node state, channel usage,
 * chunk-loading counts and link positions under string keys. appendTooltip reads those keys back
 * on the client and turns them into translated lines. Because both halves use the same keys, a key
 * renamed on one side must be renamed on the other. A single INSTANCE fills both roles and is
 * identified to Jade by ID.
 */
package com.dalvoro.ae.wirelesscable.integration.jade;

import appeng.api.networking.IGridNode;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.entity.ConnectionInfo;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.dalvoro.ae.wirelesscable.util.ChannelLimitUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public final class JadeInfoProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    public static final JadeInfoProvider INSTANCE = new JadeInfoProvider();

    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "aewirelesschannel",
            "jade_info_provider");

    private JadeInfoProvider() {
    }

    @Override
    public ResourceLocation getUid() {
        return ID;
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Other block entities get no data, which leaves "active" absent and makes appendTooltip
        // add nothing.
        if (!(accessor.getBlockEntity() instanceof WirelessBusBlockEntity bus)) return;

        data.putBoolean("active", bus.isNodeActive());

        IGridNode node = bus.getGridNode();
        // The channel fields are written only when a grid node exists, and the client checks this
        // flag before it reads them.
        data.putBoolean("channelAvailable", node != null);
        if (node != null) {
            // The dense flag comes from the block type and, together with the node, lets
            // ChannelLimitUtils produce the limit as a display string.
            boolean dense = bus.getBlockState().getBlock() instanceof WirelessBusBlock block && block.isDense();
            data.putInt("channels", node.getUsedChannels());
            data.putString("channelLimit", ChannelLimitUtils.getLimit(dense, node));
        }

        data.putBoolean("chunkLoading", bus.isChunkLoadingEnabled());
        data.putInt("chunkRadius", bus.getChunkLoadingRadius());
        data.putInt("chunkExpected", bus.getChunkLoadingExpected());
        data.putInt("chunkHeld", bus.getChunkLoadingHeld());
        data.putInt("chunkShared", bus.getChunkLoadingShared());

        data.putBoolean("output", bus.isOutput());
        data.putBoolean("inputConnected", bus.isInputConnected());
        // Written even when the input is unconnected; the client reads it only when inputConnected
        // is true.
        data.putLong("connectedOutputPos", bus.getConnectedOutputPos().asLong());

        // Only output buses carry a link list; input buses stop here.
        if (!bus.isOutput()) return;

        // Sorting a new ArrayList leaves the bus's own collection untouched, and the x, y, z order
        // keeps the numbering stable however getOutputConnections orders its results.
        List<ConnectionInfo> links = new ArrayList<>(bus.getOutputConnections());
        links.sort(Comparator
                .comparingInt((ConnectionInfo connection) -> connection.inputPos().getX())
                .thenComparingInt(connection -> connection.inputPos().getY())
                .thenComparingInt(connection -> connection.inputPos().getZ()));

        data.putInt("linkCount", links.size());
        ListTag encodedLinks = new ListTag();
        for (ConnectionInfo link : links) {
            CompoundTag encoded = new CompoundTag();
            // Each link is encoded only as its input position, packed into a long that BlockPos.of
            // unpacks on the client.
            encoded.putLong("pos", link.inputPos().asLong());
            encodedLinks.add(encoded);
        }
        data.put("links", encodedLinks);
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        if (!(accessor.getBlockEntity() instanceof WirelessBusBlockEntity)) return;

        CompoundTag data = accessor.getServerData();
        // If the server data has not arrived yet or carries no "active" byte, the tooltip gets no
        // lines at all.
        if (!data.contains("active", Tag.TAG_BYTE)) return;

        tooltip.add(Component.translatable(data.getBoolean("active")
                ? "top.aewirelesschannel.device_online"
                : "top.aewirelesschannel.device_offline"));

        if (!data.getBoolean("channelAvailable")) {
            tooltip.add(Component.translatable("top.aewirelesschannel.channel_unavailable"));
        } else {
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.channel_usage",
                    data.getInt("channels"),
                    data.getString("channelLimit")));
        }

        showChunkLoading(tooltip, data);

        Player player = accessor.getPlayer();
        // When the show-type option is on, connection details are hidden unless the player is
        // sneaking; with no player, they are shown.
        if (ModConfig.TOP_CONNECTION_INFO_SHOW_TYPE.get() && player != null && !player.isShiftKeyDown()) {
            return;
        }

        if (data.getBoolean("output")) {
            showOutputConnections(tooltip, data);
        } else {
            showInputConnection(tooltip, data);
        }
    }

    private static void showChunkLoading(ITooltip tooltip, CompoundTag data) {
        // Negative server values suppress lines: a negative radius skips the area line, a negative
        // held or expected count shows the waiting line instead, and a negative shared count is
        // hidden. For example, radius 2 gives a 5 by 5 area.
        if (!data.getBoolean("chunkLoading")) return;

        int radius = data.getInt("chunkRadius");
        tooltip.add(Component.translatable("top.aewirelesschannel.chunk_loading_header"));
        if (radius >= 0) {
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.chunk_loading_area",
                    radius * 2 + 1,
                    radius * 2 + 1,
                    radius));
        }

        if (data.getInt("chunkHeld") >= 0 && data.getInt("chunkExpected") >= 0) {
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.chunk_loading_held",
                    data.getInt("chunkHeld"),
                    data.getInt("chunkExpected")));
        } else {
            tooltip.add(Component.translatable("top.aewirelesschannel.chunk_loading_waiting"));
        }

        if (data.getInt("chunkShared") >= 0) {
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.chunk_loading_shared",
                    data.getInt("chunkShared")));
        }
    }

    private static void showInputConnection(ITooltip tooltip, CompoundTag data) {
        tooltip.add(Component.translatable("top.aewirelesschannel.connection_header"));

        if (!data.getBoolean("inputConnected")) {
            tooltip.add(Component.translatable("top.aewirelesschannel.input_unconnected"));
            return;
        }

        BlockPos output = BlockPos.of(data.getLong("connectedOutputPos"));
        tooltip.add(Component.translatable(
                "top.aewirelesschannel.input_source",
                output.getX(),
                output.getY(),
                output.getZ()));
    }

    private static void showOutputConnections(ITooltip tooltip, CompoundTag data) {
        ListTag links = data.getList("links", Tag.TAG_COMPOUND);
        tooltip.add(Component.translatable("top.aewirelesschannel.connection_header"));

        if (links.isEmpty()) {
            tooltip.add(Component.translatable("top.aewirelesschannel.output_no_inputs"));
            return;
        }

        // For example, with 15 links and a show count of 10, ten lines numbered 1 to 10 appear,
        // followed by "5 more"; a count of 0 shows only the "more" line with all 15.
        int visible = Math.min(Math.max(0, ModConfig.TOP_CONNECTION_INFO_SHOW_COUNT.get()), links.size());
        for (int index = 0; index < visible; index++) {
            BlockPos pos = BlockPos.of(links.getCompound(index).getLong("pos"));
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.output_input",
                    index + 1,
                    pos.getX(),
                    pos.getY(),
                    pos.getZ()));
        }

        if (data.getInt("linkCount") > visible) {
            tooltip.add(Component.translatable(
                    "top.aewirelesschannel.connection_more",
                    data.getInt("linkCount") - visible));
        }
    }
}
