/*
 * Tests taking buses apart while keeping their links in the dropped item, and putting them back.
 * Sneak-using or sneak-breaking with a dismantling tool drops a bus whose stack carries portable
 * link data. Placing that stack restores the bus id and reconnects its inputs. Other ways of
 * breaking drop a plain item and clear the links, and the tool list accepts both item ids and
 * tags.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGridConnection;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.dalvoro.ae.wirelesscable.util.ItemConnectionData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class DismantleTest {
    private static final BlockPos OUTPUT = new BlockPos(3, 64, 0);
    private static final BlockPos INPUT = new BlockPos(-3, 64, 0);

    /**
     * A stack carries links when it holds a compound under the portable connection tag.
     */
    private static boolean carriesLinks(ItemStack stack) {
        return ItemConnectionData.get(stack, WirelessBusBlock.PORTABLE_CONNECTION_TAG) != null;
    }

    @Test
    void safeDismantleDropsTheLinksAndPlacingRestoresThem() throws Exception {
        ModHost host = ModHost.start();
        WirelessBusBlockEntity[] pair = host.linkedPair(OUTPUT, INPUT);
        // Sneaking with an empty hand must not dismantle the bus, since a tool is required by
        // default.
        host.player.setShiftKeyDown(true);
        host.hold(ItemStack.EMPTY);
        host.use(OUTPUT);
        assertNotNull(host.bus(OUTPUT));

        ServerPlayer stranger = host.stranger();
        stranger.setShiftKeyDown(true);
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModHost.wrench()));
        host.use(stranger, OUTPUT);
        assertEquals("You may not configure this wireless bus.", stranger.shownMessages.get(0).getString());
        assertNotNull(host.bus(OUTPUT));

        // The owner's wrench removes the output. The input stays linked because the link data left
        // with the dropped stack.
        host.hold(ModHost.wrench());
        host.use(OUTPUT);
        assertNull(host.bus(OUTPUT));
        ItemStack drop = host.drops().get(0);
        assertEquals(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), drop.getItem());
        assertTrue(carriesLinks(drop));
        assertTrue(pair[1].isInputConnected());

        host.player.setShiftKeyDown(false);
        host.hold(drop);
        host.use(OUTPUT);
        WirelessBusBlockEntity output = host.bus(OUTPUT);
        assertEquals(pair[0].getOutputBusId(), output.getOutputBusId());
        // The input's id shows up in the output's connections only after ticks, and the input then
        // has exactly one grid connection, not two.
        host.ticks(20);
        assertEquals(pair[1].getInputConnectionId(), output.getOutputConnections().iterator().next().inputId());
        assertEquals(1, pair[1].getGridNode().getConnections().size());

        // Link data that names another output moves the input's grid connection to that output.
        BlockPos otherPos = new BlockPos(0, 64, 3);
        WirelessBusBlockEntity other = host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), otherPos);
        host.ticks(1);
        // Only the saved output id and position are rewritten, under the keys the portable data
        // uses, before the data is loaded back into the input.
        CompoundTag data = pair[1].savePortableConnectionData();
        data.putUUID("wirelessConnectedOutputId", other.getOutputBusId());
        data.putLong("wirelessOutputBusPos", otherPos.asLong());
        pair[1].loadPortableConnectionData(data);
        host.ticks(20);
        assertEquals(List.of(other.getGridNode()),
                pair[1].getGridNode().getConnections().stream().map(IGridConnection::a).toList());
    }

    @Test
    void noToolIsNeededWhenTheConfigSaysSo() throws Exception {
        ModHost host = ModHost.start();
        host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), INPUT);
        ModConfig.REQUIRE_DISMANTLING_TOOL.set(false);
        host.player.setShiftKeyDown(true);
        host.hold(ItemStack.EMPTY);
        host.use(INPUT);
        assertNull(host.bus(INPUT));
        // Even an input with no link drops a stack carrying portable link data when it is
        // dismantled.
        assertTrue(carriesLinks(host.drops().get(0)));
    }

    @Test
    void sneakBreakingWithAToolKeepsLinksAndAnyOtherBreakClearsThem() throws Exception {
        ModHost host = ModHost.start();
        WirelessBusBlockEntity[] pair = host.linkedPair(OUTPUT, INPUT);
        host.player.setShiftKeyDown(true);
        host.hold(ModHost.wrench());
        // Breaking the block while sneaking with a wrench, rather than using it, also keeps the
        // links.
        host.player.gameMode.destroyBlock(OUTPUT);
        ItemStack drop = host.drops().get(0);
        assertTrue(carriesLinks(drop));
        assertTrue(pair[1].isInputConnected());

        host.player.setShiftKeyDown(false);
        host.hold(drop);
        host.use(OUTPUT);
        // A plain break without sneaking disconnects the input and drops a stack with no link
        // data, which is the second entry in the drop list.
        host.player.gameMode.destroyBlock(OUTPUT);
        assertFalse(pair[1].isInputConnected());
        ItemStack plain = host.drops().get(1);
        assertEquals(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), plain.getItem());
        assertFalse(carriesLinks(plain));

        // In creative mode the drop list stays at 2, so a creative break drops nothing, even with
        // sneak and wrench.
        host.player.getAbilities().instabuild = true;
        host.player.setShiftKeyDown(true);
        host.hold(ModHost.wrench());
        host.player.gameMode.destroyBlock(INPUT);
        assertEquals(2, host.drops().size());
    }

    @Test
    void dismantlingToolsAreIdsOrTagsAndBlankEntriesAreSkipped() throws Exception {
        ModHost.start();
        Item tagged = ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get();
        tagged.builtInRegistryHolder().bindTags(List.of(TagKey.create(Registries.ITEM, ResourceLocation.parse("forge:tools/wrenches"))));
        // Matching trims the spaces around an id, and a tag entry matches any item bound to that
        // tag. In the name list, a tag with no items shows its id without the #, and the blank
        // entry is left out.
        ModConfig.DISMANTLING_TOOLS.set(List.of("#c:unknown", " ", " ae2:certus_quartz_wrench ", "#forge:tools/wrenches"));
        assertTrue(ModConfig.isDismantlingTool(new ItemStack(ModHost.wrench())));
        assertTrue(ModConfig.isDismantlingTool(new ItemStack(tagged)));
        assertFalse(ModConfig.isDismantlingTool(new ItemStack(ModContent.WIRELESS_INPUT_BUS_ITEM.get())));
        assertEquals(List.of("c:unknown", "Certus Quartz Wrench", "Dense Wireless Input Bus"), ModConfig.dismantlingToolNames());

        // An id without its namespace no longer matches the ae2 wrench.
        ModConfig.DISMANTLING_TOOLS.set(List.of("certus_quartz_wrench"));
        assertFalse(ModConfig.isDismantlingTool(new ItemStack(ModHost.wrench())));
        // The tag binding is undone so it does not carry over into later tests that use the same
        // registry.
        tagged.builtInRegistryHolder().bindTags(List.of());
    }
}
