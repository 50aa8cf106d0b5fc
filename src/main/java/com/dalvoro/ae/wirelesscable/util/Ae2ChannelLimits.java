/*
 * Reads channel counts from AE2's GridNode by reflection once, at class load, and serves them as
 * limits and tooltip lines. The dense flag picks index 2, otherwise index 1. A missing table
 * yields -1, so no tooltip line is added.
 */
package com.dalvoro.ae.wirelesscable.util;

import appeng.me.GridNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.client.resources.I18n;
import net.minecraft.util.text.TextFormatting;

public final class Ae2ChannelLimits {
    private static final int[] CHANNEL_COUNTS = readChannelCounts();

    private Ae2ChannelLimits() {
    }

    public static void addTooltip(List<String> tooltip, boolean dense) {
        int channelLimit = getChannelLimit(dense);
        if (channelLimit < 0) {
            return;
        }
        tooltip.add(TextFormatting.GRAY
                + I18n.format("tooltip.aewirelesschannel.channel_limit", channelLimit));
    }

    public static int getChannelLimit(boolean dense) {
        int index = dense ? 2 : 1;
        if (CHANNEL_COUNTS != null && CHANNEL_COUNTS.length > index) {
            return CHANNEL_COUNTS[index];
        }
        return -1;
    }

    private static int[] readChannelCounts() {
        // Takes the first static int[] field with at least three entries; any reflective failure
        // ends the search with null.
        for (Field field : GridNode.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int[].class) {
                continue;
            }
            try {
                field.setAccessible(true);
                int[] values = (int[]) field.get(null);
                if (values == null || values.length < 3) {
                    continue;
                }
                // The copy keeps later changes to the source array out of the cached counts.
                return values.clone();
            } catch (ReflectiveOperationException | SecurityException ignored) {
                return null;
            }
        }
        return null;
    }
}
