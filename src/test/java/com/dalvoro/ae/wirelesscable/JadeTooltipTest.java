/*
 * Tests the Jade tooltip lines of linked buses: state, channel use, chunk loading figures and link
 * details. It also checks how the output's list of inputs is sorted and cut, and the channel limit
 * text when there is no node.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.networking.pathing.ChannelMode;
import appeng.core.AEConfig;

import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.util.ChannelLimitUtils;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class JadeTooltipTest {
    private static final BlockPos OUTPUT = new BlockPos(3, 64, 0);
    private static final BlockPos INPUT = new BlockPos(-3, 64, 0);

    @Test
    void tooltipShowsStateChannelsChunkLoadingAndTheLinkedSource() throws Exception {
        ModHost host = ModHost.start();
        ModConfig.FORCE_CHUNK_LOADING.set(true);
        host.linkedPair(OUTPUT, INPUT);
        host.ticks(20);
        // Radius 1 gives a 3×3 area of 9 chunks. The 6 shared chunks are the ones covered by both
        // the output in chunk (0, 0) and the input in chunk (-1, 0).
        assertEquals(List.of("Device online", "Channels: 1/8", "Chunk loading", "Loading a 3×3 area, radius 1",
                        "Chunks held: 9/9", "Shared with other buses: 6", "Wireless link:", "Source output bus at 3, 64, 0"),
                host.jade(INPUT));
        AEConfig.instance().setChannelModel(ChannelMode.INFINITE);
        assertEquals("Channels: 1/∞", host.jade(INPUT).get(1));
    }

    @Test
    void outputListsItsInputsSortedAndCutToTheConfiguredCount() throws Exception {
        ModHost host = ModHost.start();
        host.linkedPair(OUTPUT, INPUT);
        for (BlockPos input : List.of(new BlockPos(1, 64, 0), new BlockPos(-10, 64, 0))) {
            host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), input);
            host.hold(ModContent.WIRELESS_KEY_CARD.get());
            host.use(OUTPUT);
            host.use(input);
        }
        host.ticks(20);
        ModConfig.TOP_CONNECTION_INFO_SHOW_COUNT.set(2);
        // Three inputs use 3 of 8 channels. The list is ordered with -10 before -3, and a show
        // count of 2 leaves 1 input for the trailing line.
        assertEquals(List.of("Device online", "Channels: 3/8", "Wireless link:", "1. Input bus at -10, 64, 0",
                "2. Input bus at -3, 64, 0", "1 more"), host.jade(OUTPUT));

        ModConfig.TOP_CONNECTION_INFO_SHOW_TYPE.set(true);
        // With the show-type flag on, the output tooltip shrinks to 2 lines and grows back to 6
        // only while the player sneaks.
        assertEquals(2, host.jade(OUTPUT).size());
        host.player.setShiftKeyDown(true);
        assertEquals(6, host.jade(OUTPUT).size());
    }

    @Test
    void channelLimitWithoutANodeFollowsTheModeAndTheSize() throws Exception {
        ModHost.start();
        // With no node, the limit comes only from the bus size and the channel mode: 8 for normal,
        // 32 for dense, ∞ in infinite mode.
        assertEquals("8", ChannelLimitUtils.getLimit(false, null));
        assertEquals("32", ChannelLimitUtils.getLimit(true, null));
        AEConfig.instance().setChannelModel(ChannelMode.INFINITE);
        assertEquals("∞", ChannelLimitUtils.getLimit(false, null));
    }
}
