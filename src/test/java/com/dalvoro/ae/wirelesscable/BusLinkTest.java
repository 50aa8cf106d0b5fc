/*
 * Tests placing, binding and linking wireless buses through a host with an owning player. The
 * first test checks a freshly placed bus before and after ticks. The second carries the key card
 * from output to input and checks the shared grid connection. The third triggers each refusal
 * message, and the fourth clears links by sneaking with the card. Each test begins with
 * ModHost.start() and uses the two fixed positions below.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.util.AECableType;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.entity.ConnectionInfo;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.dalvoro.ae.wirelesscable.util.ItemConnectionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class BusLinkTest {
    private static final BlockPos OUTPUT = new BlockPos(3, 64, 0);
    private static final BlockPos INPUT = new BlockPos(-3, 64, 0);

    @Test
    void placedBusFacesTheClickedFaceBelongsToThePlacerAndComesOnline() throws Exception {
        ModHost host = ModHost.start();
        WirelessBusBlockEntity bus = host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), OUTPUT);
        assertSame(ModContent.WIRELESS_OUTPUT_BUS_ENTITY.get(), bus.getType());
        assertEquals(Direction.UP, host.level.getBlockState(OUTPUT).getValue(BlockStateProperties.FACING));
        // The grid node does not exist right after placement; it appears only once the level has
        // ticked, as the next lines show.
        assertNull(bus.getGridNode());

        host.ticks(10);
        assertTrue(host.level.getBlockState(OUTPUT).getValue(BlockStateProperties.POWERED));
        assertEquals(host.player.getUUID(), bus.getGridNode().getOwningPlayerProfileId());
        // A player other than the placer may not configure the bus, since the node belongs to the
        // placer's profile.
        assertFalse(bus.mayConfigure(host.stranger()));
        // The node can be reached on the facing side (UP) and the opposite side (DOWN), but not on
        // a side face such as NORTH.
        IInWorldGridNodeHost nodeHost = AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(host.level, OUTPUT, null, null, Direction.UP);
        assertNotNull(nodeHost.getGridNode(Direction.UP));
        assertNotNull(nodeHost.getGridNode(Direction.DOWN));
        assertNull(nodeHost.getGridNode(Direction.NORTH));
        // A normal bus carries 8 channels over a smart cable connection; the dense variant below
        // gives 32 over dense smart.
        assertEquals(8, bus.getGridNode().getMaxChannels());
        assertEquals(AECableType.SMART, bus.getCableConnectionType(Direction.UP));

        WirelessBusBlockEntity dense = host.place(ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get(), INPUT);
        host.ticks(1);
        assertEquals(32, dense.getGridNode().getMaxChannels());
        assertEquals(AECableType.DENSE_SMART, dense.getCableConnectionType(Direction.UP));
    }

    @Test
    void cardBindsToAnOutputAndLinksAnInputWithAGridConnection() throws Exception {
        ModHost host = ModHost.start();
        WirelessBusBlockEntity output = host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), OUTPUT);
        WirelessBusBlockEntity input = host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), INPUT);
        host.ticks(1);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        // Using the card on the output writes a bound compound into the card's data, holding the
        // output's id, packed position and dimension id.
        host.use(OUTPUT);
        assertEquals("Key card bound to this output bus.", host.lastMessage());
        CompoundTag bound = ItemConnectionData.get(host.player.getMainHandItem(), WirelessBusBlock.OUTPUT_BOUND_TAG);
        assertEquals(output.getOutputBusId(), bound.getUUID(WirelessBusBlock.OUTPUT_ID_TAG));
        assertEquals(OUTPUT, BlockPos.of(bound.getLong(WirelessBusBlock.OUTPUT_POS_TAG)));
        assertEquals("minecraft:overworld", bound.getString(WirelessBusBlock.DIMENSION_TAG));

        host.use(INPUT);
        assertEquals("Input bus linked to the bound output bus.", host.lastMessage());
        assertTrue(input.isInputConnected());
        assertEquals(output.getOutputBusId(), input.getConnectedOutputId());
        ConnectionInfo link = output.getOutputConnections().iterator().next();
        assertEquals(input.getInputConnectionId(), link.inputId());
        assertEquals(INPUT, link.inputPos());
        // Linking makes one grid connection object that both nodes list, so the input joins the
        // output's grid directly.
        IGridConnection connection = input.getGridNode().getConnections().get(0);
        assertSame(connection, output.getGridNode().getConnections().get(0));
    }

    @Test
    void linkingRefusesWithAMessageForEachError() throws Exception {
        ModHost host = ModHost.start();
        host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), OUTPUT);
        WirelessBusBlockEntity input = host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), INPUT);
        host.ticks(1);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        // A fresh card has no bound compound, and it gets the same refusal as a card bound in
        // another dimension.
        host.use(INPUT);
        assertEquals("The key card is not bound to an output bus in this dimension.", host.lastMessage());

        // Binding the card and copying it to a stranger checks that linking also needs configure
        // rights on the input; permission level 2 lifts that limit.
        host.use(OUTPUT);
        ItemStack card = host.player.getMainHandItem();
        ServerPlayer stranger = host.stranger();
        stranger.setItemInHand(InteractionHand.MAIN_HAND, card.copy());
        host.use(stranger, INPUT);
        assertEquals("You may not configure this wireless bus.", stranger.shownMessages.get(0).getString());
        stranger.setPermissionLevel(2);
        host.use(stranger, INPUT);
        assertTrue(input.isInputConnected());

        // Rewriting only the stored dimension to the nether is enough to make the input refuse the
        // card.
        CompoundTag nether = ItemConnectionData.get(card, WirelessBusBlock.OUTPUT_BOUND_TAG);
        nether.putString(WirelessBusBlock.DIMENSION_TAG, "minecraft:the_nether");
        ItemConnectionData.put(card, WirelessBusBlock.OUTPUT_BOUND_TAG, nether);
        host.use(INPUT);
        assertEquals("The key card is not bound to an output bus in this dimension.", host.lastMessage());

        // The card is bound again in the overworld first, so the last refusal comes from the
        // missing output block and not from the dimension.
        host.use(OUTPUT);
        host.level.removeBlock(OUTPUT, false);
        host.use(INPUT);
        assertEquals("The bound output bus is no longer there.", host.lastMessage());
    }

    @Test
    void sneakingWithTheCardClearsLinks() throws Exception {
        ModHost host = ModHost.start();
        // linkedPair returns the output at index 0 and the linked input at index 1; a second input
        // is then linked to the same output, which gives it two connections.
        WirelessBusBlockEntity[] pair = host.linkedPair(OUTPUT, INPUT);
        BlockPos second = new BlockPos(0, 64, 5);
        WirelessBusBlockEntity other = host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), second);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(OUTPUT);
        host.use(second);
        host.player.setShiftKeyDown(true);

        // A stranger sneak-using the card on the output must be refused and leave both links in
        // place.
        ServerPlayer stranger = host.stranger();
        stranger.setShiftKeyDown(true);
        stranger.setItemInHand(InteractionHand.MAIN_HAND, host.player.getMainHandItem().copy());
        host.use(stranger, OUTPUT);
        assertEquals("You may not configure this wireless bus.", stranger.shownMessages.get(0).getString());
        assertEquals(2, pair[0].getOutputConnections().size());

        // Sneak-using the card on an input clears only that input's link, so the output goes from
        // 2 connections to 1.
        host.use(second);
        assertEquals("Input bus link cleared.", host.lastMessage());
        assertFalse(other.isInputConnected());
        assertEquals(1, pair[0].getOutputConnections().size());

        // Sneak-using on the output disconnects every remaining input. The message counts them,
        // here 1, and the grid connection goes as well.
        host.use(OUTPUT);
        assertEquals("Disconnected 1 input bus(es) from this output bus.", host.lastMessage());
        assertFalse(pair[1].isInputConnected());
        assertTrue(pair[0].getOutputConnections().isEmpty());
        assertTrue(pair[1].getGridNode().getConnections().isEmpty());
    }
}
