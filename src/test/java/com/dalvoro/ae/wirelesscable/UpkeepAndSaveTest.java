/*
 * Checks how an output bus keeps its link list up to date over ticks, and what buses keep across a
 * save. The first test links two inputs, unloads and reloads one input's chunk, and moves the
 * other by dismantling and placing it again. It then removes the far one, checking the output's
 * links after each 20-tick wait. The second test saves and reloads the level with forced chunk
 * loading on. The third places buses from older NBT layouts and checks that they load into the
 * current links and ids.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.entity.ConnectionInfo;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

class UpkeepAndSaveTest {
    private static final BlockPos OUTPUT = new BlockPos(3, 64, 0);
    private static final BlockPos INPUT = new BlockPos(-3, 64, 0);
    /**
     * x=160 lies in chunk 160 / 16 = 10, the chunk the test unloads with unloadChunk(10, 0).
     */
    private static final BlockPos FAR = new BlockPos(160, 64, 0);

    /**
     * A sneaking wrench right-click; sneaking is turned off again afterward so later clicks in the
     * test are plain ones.
     */
    private static void dismantle(ModHost host, BlockPos pos) {
        host.player.setShiftKeyDown(true);
        host.hold(ModHost.wrench());
        host.use(pos);
        host.player.setShiftKeyDown(false);
    }

    @Test
    void upkeepDropsRemovedInputsKeepsUnloadedOnesAndFollowsMovedOnes() throws Exception {
        ModHost host = ModHost.start();
        WirelessBusBlockEntity output = host.linkedPair(OUTPUT, INPUT)[0];
        host.place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), FAR);
        // A new card links the output to the far input as well, giving the output two links.
        host.hold(ModContent.WIRELESS_KEY_CARD.get());
        host.use(OUTPUT);
        host.use(FAR);

        // With FAR's chunk unloaded for 20 ticks, the output still lists both links, so an
        // unloaded input is kept.
        host.level.unloadChunk(10, 0);
        host.ticks(20);
        assertEquals(2, output.getOutputConnections().size());
        host.level.loadChunk(10, 0);
        host.ticks(20);
        // Once the chunk loads again, the far bus is back to one connection.
        assertEquals(1, host.bus(FAR).getGridNode().getConnections().size());

        BlockPos moved = new BlockPos(-3, 64, 7);
        dismantle(host, INPUT);
        // The dismantled bus's drop is the only entity, so it is taken and placed at the new
        // position.
        host.hold(host.drops().get(0));
        host.use(moved);
        host.ticks(20);
        UUID movedId = host.bus(moved).getInputConnectionId();
        // The output now has a link carrying the moved bus's id and its new position.
        assertTrue(output.getOutputConnections().stream().anyMatch(link -> link.inputId().equals(movedId) && link.inputPos().equals(moved)));

        dismantle(host, FAR);
        host.ticks(20);
        // With FAR dismantled, 20 ticks of upkeep leave only the moved input's link.
        assertEquals(movedId, output.getOutputConnections().iterator().next().inputId());
        assertEquals(1, output.getOutputConnections().size());
    }

    @Test
    void linksIdsAndChunkFiguresSurviveASaveAndReload() throws Exception {
        ModHost host = ModHost.start();
        // Turned on for this test only; ModHost.start sets it back off for the other tests.
        ModConfig.FORCE_CHUNK_LOADING.set(true);
        WirelessBusBlockEntity[] pair = host.linkedPair(OUTPUT, INPUT);
        host.ticks(20);
        // After the reload the pair array still holds the pre-reload block entities, used below
        // only as the source of the expected ids.
        host.reload();
        WirelessBusBlockEntity output = host.bus(OUTPUT);
        WirelessBusBlockEntity input = host.bus(INPUT);
        assertEquals(pair[0].getOutputBusId(), output.getOutputBusId());
        ConnectionInfo link = output.getOutputConnections().iterator().next();
        assertEquals(pair[1].getInputConnectionId(), link.inputId());
        assertEquals(INPUT, link.inputPos());
        assertEquals(output.getOutputBusId(), input.getConnectedOutputId());
        // Asserted as 9, with CHUNK_LOADING_RADIUS at 1 from ModHost.start and forced loading on.
        assertEquals(9, input.getChunkLoadingHeld());
        host.ticks(20);
        // The input's node reconnects to the output after the reload.
        assertEquals(1, input.getGridNode().getConnections().size());
    }

    /**
     * Writes the block entity type id into the given tag, changing it, then places the bus with
     * that tag as its item's block entity data, so the bus loads the tag on placement.
     */
    private static WirelessBusBlockEntity placeWithData(ModHost host, ItemLike bus, BlockPos pos, String type, CompoundTag data) {
        data.putString("id", "aewirelesschannel:" + type);
        ItemStack stack = new ItemStack(bus);
        stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(data));
        host.hold(stack);
        host.use(pos);
        return host.bus(pos);
    }

    @Test
    void legacyDataLoadsIntoLinksAndTheInputAdoptsItsOutputId() throws Exception {
        ModHost host = ModHost.start();
        UUID outputId = UUID.randomUUID();
        UUID inputId = UUID.randomUUID();
        // Older output layout: the bus id as a string under wirelessOutputBusId, and links under
        // connectionInfoTag as numbered entries, each with a connectionKey and the input's x, y
        // and z.
        CompoundTag legacyOutput = new CompoundTag();
        legacyOutput.putString("wirelessOutputBusId", outputId.toString());
        CompoundTag entry = new CompoundTag();
        entry.putString("connectionKey", inputId.toString());
        entry.putInt("inputBusX", INPUT.getX());
        entry.putInt("inputBusY", INPUT.getY());
        entry.putInt("inputBusZ", INPUT.getZ());
        CompoundTag entries = new CompoundTag();
        entries.put("0", entry);
        legacyOutput.put("connectionInfoTag", entries);
        WirelessBusBlockEntity output = placeWithData(host, ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), OUTPUT, "tile_wireless_output_bus", legacyOutput);
        assertEquals(outputId, output.getOutputBusId());
        ConnectionInfo link = output.getOutputConnections().iterator().next();
        assertEquals(inputId, link.inputId());
        assertEquals(INPUT, link.inputPos());

        // Older input layout: its own id as connectionKey, a connect flag, and the output's
        // position as three ints.
        CompoundTag legacyInput = new CompoundTag();
        legacyInput.putString("connectionKey", inputId.toString());
        legacyInput.putBoolean("connect", true);
        legacyInput.putInt("outputBusX", OUTPUT.getX());
        legacyInput.putInt("outputBusY", OUTPUT.getY());
        legacyInput.putInt("outputBusZ", OUTPUT.getZ());
        WirelessBusBlockEntity input = placeWithData(host, ModContent.WIRELESS_INPUT_BUS_ITEM.get(), INPUT, "tile_wireless_input_bus", legacyInput);
        assertEquals(inputId, input.getInputConnectionId());
        assertTrue(input.isInputConnected());
        assertEquals(OUTPUT, input.getConnectedOutputPos());

        host.ticks(20);
        // After ticks the input takes the output's id, which the legacy input data never stored.
        assertEquals(outputId, input.getConnectedOutputId());
        assertEquals(1, input.getGridNode().getConnections().size());
    }
}
