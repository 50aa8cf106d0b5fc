package com.dalvoro.ae.wirelesscable.util;

import javax.annotation.Nullable;

import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.core.AEConfig;

public final class ChannelLimitUtils {

    private ChannelLimitUtils() {
    }

    public static String getLimit(boolean denseChannel, @Nullable IGridNode node) {
        if (node != null) {
            return format(node.getMaxChannels());
        }

        // Without a node, fall back to the configured mode: ∞ for INFINITE, otherwise 32 for dense
        // cables and 8 for others, times the mode's cable capacity factor.
        ChannelMode mode = AEConfig.instance().getChannelMode();
        if (mode.name().equals("INFINITE")) {
            return "∞";
        }

        return Integer.toString((denseChannel ? 32 : 8) * mode.getCableCapacityFactor());
    }

    private static String format(int limit) {
        return limit == Integer.MAX_VALUE ? "∞" : Integer.toString(limit);
    }
}
