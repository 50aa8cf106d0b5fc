/*
 * Checks that loading the mod registers its content and hooks, and that a placed bus works in the
 * world. The first test walks the registries for the four bus blocks, their items and block entity
 * types, the key card and the creative tab. It then checks the config file, payload versions and
 * chunk ticket controller, places a dense input bus, and ends by dismantling it with a sneaking
 * wrench click. The second test pins the order of the creative tab's items.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.item.ItemWirelessKeyCard;
import com.dalvoro.ae.wirelesscable.registry.ModContent;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class StartTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("aewirelesschannel", path);
    }

    @Test
    void loadingRegistersEveryPartOfTheMod() throws Exception {
        ModHost host = ModHost.start();
        for (String bus : List.of("block_wireless_output_bus", "block_wireless_input_bus",
                "block_dense_wireless_output_bus", "block_dense_wireless_input_bus")) {
            WirelessBusBlock block = assertInstanceOf(WirelessBusBlock.class, BuiltInRegistries.BLOCK.get(id(bus)));
            assertEquals(block, assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id(bus))).getBlock());
            // Each block entity type id swaps the block_ prefix for tile_; for example,
            // block_wireless_output_bus gives tile_wireless_output_bus, the same id the other
            // tests write into saved data.
            assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id(bus.replace("block_", "tile_"))));
        }
        assertInstanceOf(ItemWirelessKeyCard.class, BuiltInRegistries.ITEM.get(id("item_wireless_key_card")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")));
        assertTrue(Files.readString(ModHost.GAME_DIR.resolve("config/aewirelesschannel-common.toml")).contains("forceChunk ="));
        // Both payloads are registered with version "2".
        assertEquals("2", PayloadRegistrar.VERSIONS.get(id("request")));
        assertEquals("2", PayloadRegistrar.VERSIONS.get(id("response")));
        assertTrue(TicketController.controllers().stream().anyMatch(controller -> controller.id().getNamespace().equals("aewirelesschannel")));

        BlockPos pos = new BlockPos(3, 64, 0);
        host.place(ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get(), pos);
        // One tick so the bus has created its node before the capability is queried.
        host.ticks(1);
        assertNotNull(AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(host.level, pos, null, null, Direction.UP));
        assertEquals("Device online", host.jade(pos).get(0));

        // WirelessBusBreakHandler listens on the game bus: a sneaking wrench click is taken over.
        host.player.setShiftKeyDown(true);
        host.hold(ModHost.wrench());
        // The event is posted straight to the bus instead of going through use(), so the test can
        // see whether a handler canceled it.
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                host.player, InteractionHand.MAIN_HAND, pos, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        assertTrue(click.isCanceled());
        // The block entity is gone, so the click dismantled the bus.
        assertNull(host.level.getBlockEntity(pos));
    }

    @Test
    void creativeTabListsTheBusesThenTheCard() throws Exception {
        ModHost.start();
        // Expected order: plain output, plain input, dense output, dense input, then the key card.
        assertEquals(List.of(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), ModContent.WIRELESS_INPUT_BUS_ITEM.get(),
                        ModContent.DENSE_WIRELESS_OUTPUT_BUS_ITEM.get(), ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get(),
                        ModContent.WIRELESS_KEY_CARD.get()),
                BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main")).getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
