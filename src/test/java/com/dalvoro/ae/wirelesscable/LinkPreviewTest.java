/*
 * Checks the client-side link preview held by WirelessLinkNetwork. A key card used on an output
 * bus yields a snapshot of that output's links for the overworld, and each rendered frame records
 * its draws in BufferUploader.DRAWN. Each test starts a fresh ModHost, drives right-clicks, ticks
 * and frames, then inspects the snapshot or the recorded vertices. Beyond the drawing itself, the
 * tests cover the eight-block reach of an unbound card, an output removed after the request, the
 * 128-link cap on replies and the dropping of replies older than the latest request.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvoro.ae.wirelesscable.entity.ConnectionInfo;
import com.dalvoro.ae.wirelesscable.network.WirelessLinkNetwork;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LinkPreviewTest {
    /**
     * The output at x=3 and the input at x=-3 sit six blocks apart on one line, so the beam from
     * output to input points toward -x.
     */
    private static final BlockPos OUTPUT = new BlockPos(3, 64, 0);
    private static final BlockPos INPUT = new BlockPos(-3, 64, 0);
    private static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();

    @Test
    void previewShowsTheOutputsLinksWhileACardIsHeld() throws Exception {
        ModHost host = ModHost.start();
        host.linkedPair(OUTPUT, INPUT);
        // Right after linking, a snapshot already exists but holds no links; the links come in
        // only after ticks pass.
        assertTrue(WirelessLinkNetwork.getSnapshot(OVERWORLD).links.isEmpty());
        host.ticks(20);
        WirelessLinkNetwork.Snapshot snapshot = WirelessLinkNetwork.getSnapshot(OVERWORLD);
        assertEquals(OUTPUT, snapshot.output);
        assertEquals(INPUT, snapshot.links.get(0).input);

        host.minecraft.renderFrame(0.5F);
        assertEquals(2, BufferUploader.DRAWN.size());
        // The first draw is asserted as 2 * 12 * 4 = 96 vertices and the second as more than four;
        // arrowTip reads the last draw.
        assertEquals(2 * 12 * 4, BufferUploader.DRAWN.get(0).vertices().size());
        assertTrue(BufferUploader.DRAWN.get(1).vertices().size() > 4);
        // The beam runs toward -x; an arrow's tip moves half a block in 10 ticks and next to
        // nothing from partial tick 0.99 to the next tick.
        float tip = arrowTip();
        host.ticks(10);
        host.minecraft.renderFrame(0.5F);
        // Folding with ((d % 1) + 1) % 1 maps the tip's shift into [0, 1), so a tip that wrapped
        // around the repeating pattern still counts. For a shift of -0.5: -0.5 % 1 = -0.5, plus 1
        // gives 0.5, and 0.5 % 1 = 0.5.
        assertEquals(0.5D, ((tip - arrowTip()) % 1.0D + 1.0D) % 1.0D, 0.02D);
        host.minecraft.renderFrame(0.99F);
        tip = arrowTip();
        host.ticks(1);
        host.minecraft.renderFrame(0.0F);
        // Half a block per 10 ticks is 0.05 per tick. Going from partial tick 0.99 to the next
        // tick at 0.0 covers 0.01 tick, so the tip moves 0.05 × 0.01 = 0.0005.
        assertEquals(0.0005D, tip - arrowTip(), 0.0002D);
        // Cleared first so the check below sees only the next frame's draws.
        BufferUploader.DRAWN.clear();
        host.hold(ItemStack.EMPTY);
        host.minecraft.renderFrame(0.5F);
        assertTrue(BufferUploader.DRAWN.isEmpty());

        // Leaving the world clears the preview, so the snapshot reads null afterward.
        host.minecraft.leaveWorld();
        assertNull(WirelessLinkNetwork.getSnapshot(OVERWORLD));
    }

    private static float arrowTip() {
        // Index 5 is the sixth vertex of the last draw and [0] is its x coordinate; the tests take
        // this as the arrow tip, so that draw needs at least six vertices.
        return BufferUploader.DRAWN.get(BufferUploader.DRAWN.size() - 1).vertices().get(5)[0];
    }

    @Test
    void anUnboundCardPreviewsOnlyWithinEightBlocks() throws Exception {
        ModHost host = ModHost.start();
        // The player stands at x=0.5, so a bus at x=20 is 19.5 blocks away, beyond eight. After
        // the player moves to x=17.5 the gap is 2.5 and a snapshot appears.
        BlockPos far = new BlockPos(20, 64, 0);
        host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), far);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(far);
        assertNull(WirelessLinkNetwork.getSnapshot(OVERWORLD));
        host.player.setPos(17.5D, 64.0D, 0.5D);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(far);
        assertNotNull(WirelessLinkNetwork.getSnapshot(OVERWORLD));
    }

    @Test
    void previewOfARemovedOutputDrawsNothing() throws Exception {
        ModHost host = ModHost.start();
        host.place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), OUTPUT);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(OUTPUT);
        // The preview was requested while the output stood; removing the output before any frame
        // must leave nothing drawn.
        host.level.removeBlock(OUTPUT, false);
        host.minecraft.renderFrame(0.0F);
        assertTrue(BufferUploader.DRAWN.isEmpty());
    }

    @Test
    void repliesCarryAtMost128LinksAndStaleRepliesAreDropped() throws Exception {
        ModHost host = ModHost.start();
        ListTag links = new ListTag();
        // 130 saved links, two more than a reply may carry.
        for (int index = 0; index < 130; index++) {
            links.add(new ConnectionInfo(UUID.randomUUID(), new BlockPos(index, 70, 0)).save());
        }
        CompoundTag data = new CompoundTag();
        data.putString("id", "aewirelesschannel:tile_wireless_output_bus");
        data.put("wirelessConnections", links);
        ItemStack stack = new ItemStack(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get());
        // The links are stored as block entity data on the item, so placing the bus loads all 130
        // of them into it.
        stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        host.hold(stack);
        // With the bus item in hand this click places the output; the card click after it asks for
        // the preview.
        host.use(OUTPUT);
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(OUTPUT);
        WirelessLinkNetwork.Snapshot snapshot = WirelessLinkNetwork.getSnapshot(OVERWORLD);
        assertEquals(128, snapshot.links.size());

        // latestRequestId is read by reflection; a reply built with one less than it answers an
        // earlier request.
        Field latest = WirelessLinkNetwork.class.getDeclaredField("latestRequestId");
        latest.setAccessible(true);
        Class<?> response = Class.forName(WirelessLinkNetwork.class.getName() + "$Response");
        Constructor<?> create = response.getDeclaredConstructor(int.class, ResourceLocation.class, UUID.class, BlockPos.class, List.class);
        create.setAccessible(true);
        // The stale reply carries no output id, no position and no links; had it been accepted, it
        // would have replaced the snapshot.
        PayloadRegistrar.deliver((CustomPacketPayload) create.newInstance(latest.getInt(null) - 1, OVERWORLD, null, null, List.of()),
                false, host.minecraft.player);
        // The snapshot is unchanged, so the stale reply was dropped.
        assertEquals(snapshot, WirelessLinkNetwork.getSnapshot(OVERWORLD));
    }
}
