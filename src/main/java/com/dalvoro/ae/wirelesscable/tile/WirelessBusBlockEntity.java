/*
 * Implements the wireless bus block entity for an AE2 network in two roles, output and input, each
 * in a normal or dense variant, with its grid node exposed on the facing side and the opposite
 * side. An input records one output by id and position. An output keeps a map of ConnectionInfo
 * keyed by input connection id. Static per-level weak registries let either side find its peer by
 * id. Entities register on load and ready, unregister on unload and removal, and re-register
 * whenever an id changes. The server tick syncs the POWERED state and reconciles both sides'
 * records into a grid connection that the input side owns.
 */
package com.dalvoro.ae.wirelesscable.tile;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.dalvoro.ae.wirelesscable.AEWirelessChannel;
import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.chunk.NetworkChunkLoading;
import com.dalvoro.ae.wirelesscable.entity.ConnectionInfo;
import com.dalvoro.ae.wirelesscable.registry.ModContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Acts as an IActionHost by handing out its main grid node. Whether it behaves as an input or an
 * output is read from the block on every call, not stored.
 */
public class WirelessBusBlockEntity extends AENetworkedBlockEntity implements IActionHost {
    /**
     * NBT key shared by saveAdditional, loadOutputData and the portable data methods. It holds
     * either a UUID (int array) or the legacy string form.
     */
    private static final String OUTPUT_BUS_ID = "wirelessOutputBusId";
    private static final String CONNECTIONS_TAG = "wirelessConnections";

    /**
     * Level to (output bus id to entity). The outer WeakHashMap lets a discarded ServerLevel be
     * collected, and the weak references keep a stale entry from pinning an entity in memory.
     */
    private static final Map<ServerLevel, Map<UUID, WeakReference<WirelessBusBlockEntity>>> LOADED_OUTPUTS =
            new WeakHashMap<>();
    /**
     * Same layout as LOADED_OUTPUTS, but keyed by each input's inputConnectionId.
     */
    private static final Map<ServerLevel, Map<UUID, WeakReference<WirelessBusBlockEntity>>> LOADED_INPUTS =
            new WeakHashMap<>();

    /**
     * Random until loadTag or loadPortableConnectionData replaces it. Outputs use it as their
     * registry key and as the id that inputs store.
     */
    private UUID outputBusId = UUID.randomUUID();
    /**
     * Replaced with a fresh random value by every clearInputConnection. An output still holding
     * the old key then finds no matching input and drops that entry on its next reconcile.
     */
    private UUID inputConnectionId = UUID.randomUUID();
    /**
     * May be null after loading legacy data. The reconcile passes fill it in from the output found
     * at connectedOutputPos.
     */
    private UUID connectedOutputId;
    /**
     * Stays BlockPos.ZERO while the input is unlinked, and is reset to ZERO by
     * clearInputConnection.
     */
    private BlockPos connectedOutputPos = BlockPos.ZERO;
    private boolean inputConnected;
    /**
     * Read and written only for outputs. Entries are keyed by the input's connection id, so a
     * second record for the same input replaces the first.
     */
    private final Map<UUID, ConnectionInfo> outputConnections = new HashMap<>();
    /**
     * Set only on the input side, by tryCreateGridConnection. Outputs never hold the connection
     * object.
     */
    private IGridConnection gridConnection;
    private long lastChunkSync = Long.MIN_VALUE;
    private boolean chunkLoadingEnabled;
    /**
     * These values default to -1 when nothing has been reported or the NBT key is missing.
     * setChunkLoadingInfo sets them and the save methods persist them.
     */
    private int chunkLoadingRadius = -1;
    private int chunkLoadingExpected = -1;
    private int chunkLoadingHeld = -1;
    private int chunkLoadingShared = -1;
    private int chunkLoadingLimit = -1;

    public WirelessBusBlockEntity(BlockPos pos, BlockState state) {
        // The type must be resolved from the state before the superclass constructor runs, so it
        // goes through a static helper.
        super(getEntityType(state), pos, state);
    }

    /**
     * Picks one of four registered types from the block's output and dense flags, and throws for
     * any other block.
     */
    private static BlockEntityType<?> getEntityType(BlockState state) {
        if (state.getBlock() instanceof WirelessBusBlock block) {
            if (block.isOutput()) {
                return block.isDense()
                        ? ModContent.DENSE_WIRELESS_OUTPUT_BUS_ENTITY.get()
                        : ModContent.WIRELESS_OUTPUT_BUS_ENTITY.get();
            }
            return block.isDense()
                    ? ModContent.DENSE_WIRELESS_INPUT_BUS_ENTITY.get()
                    : ModContent.WIRELESS_INPUT_BUS_ENTITY.get();
        }
        throw new IllegalArgumentException("Wireless bus block entity created for a non-wireless bus block");
    }

    @Override
    protected IManagedGridNode createMainNode() {
        // Only dense buses get the DENSE_CAPACITY flag. Both variants are in-world nodes and use
        // the same tag name.
        if (this.getBlockState().getBlock() instanceof WirelessBusBlock block && block.isDense()) {
            return super.createMainNode()
                    .setFlags(GridFlags.DENSE_CAPACITY)
                    .setTagName("wirelessBus")
                    .setInWorldNode(true);
        }
        return super.createMainNode()
                .setTagName("wirelessBus")
                .setInWorldNode(true);
    }

    @Override
    protected Item getItemFromBlockEntity() {
        // Returns the bus item matching the block's two flags. If the state does not hold a
        // wireless bus block, it falls back to the key card item.
        if (this.getBlockState().getBlock() instanceof WirelessBusBlock block) {
            if (block.isOutput()) {
                return block.isDense()
                        ? ModContent.DENSE_WIRELESS_OUTPUT_BUS_ITEM.get()
                        : ModContent.WIRELESS_OUTPUT_BUS_ITEM.get();
            }
            return block.isDense()
                    ? ModContent.DENSE_WIRELESS_INPUT_BUS_ITEM.get()
                    : ModContent.WIRELESS_INPUT_BUS_ITEM.get();
        }
        return ModContent.WIRELESS_KEY_CARD.get();
    }

    @Override
    public AECableType getCableConnectionType(Direction direction) {
        // Dense buses present dense smart cable connections, and normal buses present smart ones.
        return this.isDense() ? AECableType.DENSE_SMART : AECableType.SMART;
    }

    @Override
    public IGridNode getActionableNode() {
        return this.getMainNode().getNode();
    }

    @Override
    public void onReady() {
        super.onReady();
        // The exposed sides can only be set once the node is ready, which is why this runs here as
        // well as in the tick.
        this.updateExposedSide();
        if (this.level instanceof ServerLevel serverLevel) {
            this.registerLoaded(serverLevel);
            // Notifies neighbouring blocks, such as adjacent cables, so they re-check their
            // connection to this now-ready node.
            this.level.updateNeighborsAt(this.worldPosition, this.getBlockState().getBlock());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel) {
            // Also registers here, before onReady. Registering twice is harmless because put
            // replaces the entry under the same id.
            this.registerLoaded(serverLevel);
        }
    }

    @Override
    public void onChunkUnloaded() {
        if (this.level instanceof ServerLevel serverLevel) {
            this.unregisterLoaded(serverLevel);
        }
        // Only the reference is dropped, without destroy. After the chunk reloads,
        // tryCreateGridConnection builds a new connection.
        this.gridConnection = null;
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        if (this.level instanceof ServerLevel serverLevel) {
            this.unregisterLoaded(serverLevel);
        }
        // Removing an input destroys its grid connection at once, so the link does not wait for
        // the next reconcile.
        if (this.gridConnection != null) {
            this.gridConnection.destroy();
            this.gridConnection = null;
        }
        super.setRemoved();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // Clearing first makes loading replace the link map rather than merge into it.
        this.outputConnections.clear();
        if (this.isOutput()) {
            this.loadOutputData(data);
        } else {
            this.loadInputData(data);
        }
        this.loadChunkInfo(data);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Only the fields for the entity's current role are written. The chunk-loading fields
        // below are written for both roles.
        if (this.isOutput()) {
            data.putUUID(OUTPUT_BUS_ID, this.outputBusId);
            ListTag list = new ListTag();
            for (ConnectionInfo info : this.outputConnections.values()) {
                list.add(info.save());
            }
            data.put(CONNECTIONS_TAG, list);
        } else {
            data.putUUID("wirelessInputConnectionId", this.inputConnectionId);
            data.putBoolean("wirelessInputConnected", this.inputConnected);
            data.putLong("wirelessOutputBusPos", this.connectedOutputPos.asLong());
            if (this.connectedOutputId != null) {
                data.putUUID("wirelessConnectedOutputId", this.connectedOutputId);
            }
        }
        data.putBoolean("wirelessChunkLoadingEnabled", this.chunkLoadingEnabled);
        data.putInt("wirelessChunkLoadingRadius", this.chunkLoadingRadius);
        data.putInt("wirelessChunkLoadingExpected", this.chunkLoadingExpected);
        data.putInt("wirelessChunkLoadingHeld", this.chunkLoadingHeld);
        data.putInt("wirelessChunkLoadingShared", this.chunkLoadingShared);
        data.putInt("wirelessChunkLoadingLimit", this.chunkLoadingLimit);
    }

    // Also reads the legacy string id and connectionInfoTag format.
    private void loadOutputData(CompoundTag data) {
        // A string tag is the legacy form of the id. Text that fails to parse keeps the current
        // random id.
        if (data.hasUUID(OUTPUT_BUS_ID)) {
            // hasUUID matches the int-array form written by putUUID.
            this.setOutputBusId(data.getUUID(OUTPUT_BUS_ID));
        } else if (data.contains(OUTPUT_BUS_ID, Tag.TAG_STRING)) {
            this.setOutputBusId(parseUuid(data.getString(OUTPUT_BUS_ID), this.outputBusId));
        }

        // Only compound list entries are read; others are skipped.
        ListTag list = data.getList(CONNECTIONS_TAG, Tag.TAG_COMPOUND);
        // If two entries share an input id, the later one in the list wins.
        for (int i = 0; i < list.size(); i++) {
            ConnectionInfo info = ConnectionInfo.load(list.getCompound(i));
            this.outputConnections.put(info.inputId(), info);
        }

        // Legacy data is read only when the new-format list gave no entries, so a save holding
        // both forms keeps the new one.
        if (this.outputConnections.isEmpty() && data.contains("connectionInfoTag", Tag.TAG_COMPOUND)) {
            CompoundTag legacy = data.getCompound("connectionInfoTag");
            for (String key : legacy.getAllKeys()) {
                CompoundTag legacyInfo = legacy.getCompound(key);
                // An unparseable key gets a random id. Example: once the input's chunk is loaded,
                // reconcileOutputLinks finds the input by position, but its inputConnectionId
                // differs from that random id, so the entry is removed.
                UUID id = parseUuid(legacyInfo.getString("connectionKey"), UUID.randomUUID());
                BlockPos pos = new BlockPos(
                        legacyInfo.getInt("inputBusX"),
                        legacyInfo.getInt("inputBusY"),
                        legacyInfo.getInt("inputBusZ"));
                this.outputConnections.put(id, new ConnectionInfo(id, pos));
            }
        }
    }

    private void loadInputData(CompoundTag data) {
        // Without a stored id the input gets a fresh random one. setInputConnectionId re-registers
        // it when the level is a ServerLevel.
        UUID loadedInputId = data.hasUUID("wirelessInputConnectionId")
                ? data.getUUID("wirelessInputConnectionId")
                : UUID.randomUUID();
        this.setInputConnectionId(loadedInputId);
        this.inputConnected = data.getBoolean("wirelessInputConnected");
        // A missing key reads as 0, which unpacks to the origin, the same as BlockPos.ZERO.
        this.connectedOutputPos = BlockPos.of(data.getLong("wirelessOutputBusPos"));
        this.connectedOutputId = data.hasUUID("wirelessConnectedOutputId")
                ? data.getUUID("wirelessConnectedOutputId")
                : null;

        // Legacy keys, when present, override the new-format values read above. connectedOutputId
        // is cleared so the output is resolved by position alone.
        if (data.contains("connectionKey", Tag.TAG_STRING)) {
            this.setInputConnectionId(parseUuid(data.getString("connectionKey"), this.inputConnectionId));
            this.inputConnected = data.getBoolean("connect");
            this.connectedOutputPos = new BlockPos(
                    data.getInt("outputBusX"),
                    data.getInt("outputBusY"),
                    data.getInt("outputBusZ"));
            this.connectedOutputId = null;
        }
    }

    private void loadChunkInfo(CompoundTag data) {
        // A missing boolean reads as false. The int fields fall back to the -1 sentinel instead of
        // 0.
        this.chunkLoadingEnabled = data.getBoolean("wirelessChunkLoadingEnabled");
        this.chunkLoadingRadius = data.contains("wirelessChunkLoadingRadius") ? data.getInt("wirelessChunkLoadingRadius") : -1;
        this.chunkLoadingExpected = data.contains("wirelessChunkLoadingExpected") ? data.getInt("wirelessChunkLoadingExpected") : -1;
        this.chunkLoadingHeld = data.contains("wirelessChunkLoadingHeld") ? data.getInt("wirelessChunkLoadingHeld") : -1;
        this.chunkLoadingShared = data.contains("wirelessChunkLoadingShared") ? data.getInt("wirelessChunkLoadingShared") : -1;
        this.chunkLoadingLimit = data.contains("wirelessChunkLoadingLimit") ? data.getInt("wirelessChunkLoadingLimit") : -1;
    }

    /**
     * Static ticker that does nothing on the client or once the entity is removed.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WirelessBusBlockEntity entity) {
        if (!(level instanceof ServerLevel serverLevel) || entity.isRemoved()) {
            return;
        }

        // Both schedules share multiples of 20. At game time 40, for example, the POWERED state
        // and exposed sides update first, and then chunk loading and link reconcile run.
        if (serverLevel.getGameTime() % 10 == 0) {
            entity.updateActiveState(state);
            entity.updateExposedSide();
        }

        if (serverLevel.getGameTime() % 20 == 0) {
            NetworkChunkLoading.update(entity);
            entity.reconcileConnections();
        }
    }

    private void updateActiveState(BlockState state) {
        boolean active = this.getMainNode().isActive();
        // Writing the state only when it differs avoids a block update every 10 ticks. Flag 3
        // notifies neighbours and sends the change to clients.
        if (state.getValue(BlockStateProperties.POWERED) == active) {
            return;
        }
        this.level.setBlock(this.worldPosition, state.setValue(BlockStateProperties.POWERED, active), 3);
    }

    private void updateExposedSide() {
        // The && binds tighter than ||. The method returns when there is no level, or on the
        // server while the node is not ready. The client always proceeds.
        if (this.level == null || !this.level.isClientSide && !this.getMainNode().isReady()) {
            return;
        }
        Direction facing = this.getBlockState().getValue(BlockStateProperties.FACING);
        // Exposing the facing side and its opposite lets the bus pass a cable straight through.
        this.getMainNode().setExposedOnSides(Set.of(facing, facing.getOpposite()));
    }

    private void reconcileConnections() {
        // An input with inputConnected false has no link to check and is skipped.
        if (this.isOutput()) {
            this.reconcileOutputLinks();
        } else if (this.inputConnected) {
            this.reconcileInputLink();
        }
    }

    /**
     * For each recorded input, the input is found, then entries that no longer match are dropped,
     * positions and ids are synced on both sides, and the input is asked to connect.
     */
    private void reconcileOutputLinks() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }
        Iterator<Map.Entry<UUID, ConnectionInfo>> iterator = this.outputConnections.entrySet().iterator();
        while (iterator.hasNext()) {
            ConnectionInfo info = iterator.next().getValue();
            // The registry lookup by id comes first. Looking up the position is only a fallback,
            // and only in a loaded chunk.
            WirelessBusBlockEntity input = findLoadedInput(serverLevel, info.inputId());
            if (input == null && serverLevel.hasChunkAt(info.inputPos())) {
                BlockEntity candidate = serverLevel.getBlockEntity(info.inputPos());
                if (candidate instanceof WirelessBusBlockEntity loadedInput && !loadedInput.isOutput()) {
                    input = loadedInput;
                }
            }

            if (input == null) {
                // In a loaded chunk, a position without a wireless input bus means the input is gone.
                // Keep IDs for chunks that are merely unloaded.
                if (serverLevel.hasChunkAt(info.inputPos())) {
                    BlockState state = serverLevel.getBlockState(info.inputPos());
                    if (!(state.getBlock() instanceof WirelessBusBlock oldBus) || oldBus.isOutput()) {
                        iterator.remove();
                        this.setChangedAndSync();
                    }
                }
                continue;
            }

            // The entry is dropped when the input is no longer linked, its id changed (for example
            // after clearInputConnection), or it is bound by id to a different output. A null
            // connectedOutputId on the input still counts as a match.
            if (!input.inputConnected || !input.inputConnectionId.equals(info.inputId())
                    || input.connectedOutputId != null && !this.outputBusId.equals(input.connectedOutputId)) {
                iterator.remove();
                this.setChanged();
                continue;
            }

            // Gives an input loaded from legacy data this output's id, so later passes can find
            // this output through the registry.
            if (input.connectedOutputId == null) {
                input.connectedOutputId = this.outputBusId;
                input.setChangedAndSync();
            }
            // The input's id may now live at another position, for example after its portable data
            // was loaded into a different block. The stored position follows it.
            if (!info.inputPos().equals(input.getBlockPos())) {
                info.setInputPos(input.getBlockPos());
                this.setChanged();
            }
            // Keeps the input's fallback position pointing at this output as well.
            if (!this.getBlockPos().equals(input.connectedOutputPos)) {
                input.connectedOutputPos = this.getBlockPos();
                input.setChangedAndSync();
            }
            // The grid connection is always built from the input's side. It returns early when the
            // input already holds a live connection.
            input.tryCreateGridConnection(this);
        }
    }

    /**
     * Mirror of reconcileOutputLinks from the input's side. It also adds this input back into the
     * output's map on every pass.
     */
    private void reconcileInputLink() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The input looks up its output by id first, then falls back to the saved position when
        // that chunk is loaded.
        WirelessBusBlockEntity output = this.connectedOutputId == null
                ? null
                : findLoadedOutput(serverLevel, this.connectedOutputId);
        if (output == null && serverLevel.hasChunkAt(this.connectedOutputPos)) {
            BlockEntity candidate = serverLevel.getBlockEntity(this.connectedOutputPos);
            if (candidate instanceof WirelessBusBlockEntity loadedOutput && loadedOutput.isOutput()) {
                output = loadedOutput;
            }
        }
        if (output == null || !output.isOutput()) {
            // A temporarily unloaded output is kept. A loaded position that now holds
            // some other block means the saved link is stale.
            if (serverLevel.hasChunkAt(this.connectedOutputPos) && !serverLevel.isEmptyBlock(this.connectedOutputPos)) {
                this.clearInputConnection();
            }
            return;
        }
        // An output found at the saved position with a different id is a replacement block, so the
        // old link is cleared.
        if (this.connectedOutputId != null && !this.connectedOutputId.equals(output.outputBusId)) {
            this.clearInputConnection();
            return;
        }

        // Adopts the id of the output found by position, which covers links loaded from legacy
        // data.
        if (this.connectedOutputId == null) {
            this.connectedOutputId = output.outputBusId;
        }
        if (!this.connectedOutputPos.equals(output.getBlockPos())) {
            this.connectedOutputPos = output.getBlockPos();
            this.setChangedAndSync();
        }
        // Put replaces any existing record under this input's id. An output that lost its entry,
        // for example through loadPortableConnectionData, gets it back here.
        output.outputConnections.put(
                this.inputConnectionId,
                new ConnectionInfo(this.inputConnectionId, this.getBlockPos()));
        output.setChangedAndSync();
        this.tryCreateGridConnection(output);
    }

    /**
     * Keeps the current connection while it is still among this node's connections. Otherwise it
     * forgets the connection and tries to build a new one between the output node and this input
     * node.
     */
    private void tryCreateGridConnection(WirelessBusBlockEntity output) {
        IGridNode ownNode = this.getMainNode().getNode();
        IGridNode otherNode = output.getMainNode().getNode();
        // The contains check detects a connection that was destroyed elsewhere while this field
        // still pointed at it.
        if (this.gridConnection != null && ownNode != null && ownNode.getConnections().contains(this.gridConnection)) {
            return;
        }
        this.gridConnection = null;
        // Only a linked input whose output is valid and where both nodes have a grid may connect.
        // Otherwise gridConnection stays null and the next 20-tick pass retries.
        if (!this.inputConnected || !output.isOutput() || ownNode == null || otherNode == null
                || ownNode.getGrid() == null || otherNode.getGrid() == null) {
            return;
        }

        try {
            // The output node is passed first and the input node second.
            this.gridConnection = GridHelper.createConnection(otherNode, ownNode);
        } catch (RuntimeException exception) {
            // A failure is only logged at debug level. gridConnection stays null, so the next
            // reconcile tries again.
            AEWirelessChannel.LOGGER.debug("Could not restore wireless connection between {} and {}",
                    output.getBlockPos(), this.getBlockPos(), exception);
        }
    }

    /**
     * The call only takes effect when this is an input, the argument is an output and both share
     * the same non-null level.
     */
    public void connectTo(WirelessBusBlockEntity output) {
        if (this.isOutput() || !output.isOutput() || this.level == null || output.level != this.level) {
            return;
        }

        // Clearing first detaches any previous output and assigns a fresh inputConnectionId, so
        // the record put into the new output uses the new id.
        this.clearInputConnection();
        this.inputConnected = true;
        this.connectedOutputId = output.outputBusId;
        this.connectedOutputPos = output.getBlockPos();
        output.outputConnections.put(
                this.inputConnectionId,
                new ConnectionInfo(this.inputConnectionId, this.getBlockPos()));

        this.setChangedAndSync();
        output.setChangedAndSync();
        // May leave the grid connection unmade when a node is not ready yet. The periodic
        // reconcile then completes it.
        this.tryCreateGridConnection(output);
    }

    /**
     * Returns whether a link existed beforehand. The id is regenerated and the entity synced even
     * when nothing was linked.
     */
    public boolean clearInputConnection() {
        boolean changed = this.inputConnected || this.connectedOutputId != null;
        if (this.gridConnection != null) {
            this.gridConnection.destroy();
            this.gridConnection = null;
        }

        // This must run before the fields are reset below, because getConnectedOutput resolves the
        // output from them.
        WirelessBusBlockEntity output = this.getConnectedOutput();
        if (output != null && output.outputConnections.remove(this.inputConnectionId) != null) {
            output.setChangedAndSync();
        }

        this.inputConnected = false;
        this.connectedOutputId = null;
        this.connectedOutputPos = BlockPos.ZERO;
        // The new id unregisters the old one and registers this entity under the new one, so
        // nothing can find it by the old id.
        this.setInputConnectionId(UUID.randomUUID());
        this.setChangedAndSync();
        return changed;
    }

    /**
     * Returns how many inputs were actually unlinked. It always empties this output's map, and
     * returns 0 for inputs.
     */
    public int clearOutputConnections() {
        if (!this.isOutput()) {
            return 0;
        }

        int cleared = 0;
        // The loop iterates over a copy because input.clearInputConnection removes entries from
        // this same map.
        for (ConnectionInfo info : new ArrayList<>(this.outputConnections.values())) {
            WirelessBusBlockEntity input = this.level instanceof ServerLevel serverLevel
                    ? findLoadedInput(serverLevel, info.inputId()) : null;
            if (input == null && this.level != null && this.level.hasChunkAt(info.inputPos())) {
                BlockEntity candidate = this.level.getBlockEntity(info.inputPos());
                if (candidate instanceof WirelessBusBlockEntity loadedInput && !loadedInput.isOutput()) {
                    input = loadedInput;
                }
            }
            // Only inputs that still carry this entry's id and point at this output by id are
            // cleared. Each one counts only when clearInputConnection reports that it was linked.
            if (input != null && input.inputConnectionId.equals(info.inputId())
                    && this.outputBusId.equals(input.connectedOutputId) && input.clearInputConnection()) {
                cleared++;
            }
        }
        // Removes whatever entries are left, such as those for unloaded or vanished inputs, and
        // syncs only if any existed.
        if (!this.outputConnections.isEmpty()) {
            this.outputConnections.clear();
            this.setChangedAndSync();
        }
        return cleared;
    }

    /**
     * Uses the same id-then-position lookup as reconcileInputLink, and returns null off the
     * server.
     */
    private WirelessBusBlockEntity getConnectedOutput() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return null;
        }
        WirelessBusBlockEntity output = this.connectedOutputId == null
                ? null
                : findLoadedOutput(serverLevel, this.connectedOutputId);
        if (output == null && serverLevel.hasChunkAt(this.connectedOutputPos)) {
            BlockEntity candidate = serverLevel.getBlockEntity(this.connectedOutputPos);
            if (candidate instanceof WirelessBusBlockEntity loadedOutput && loadedOutput.isOutput()) {
                output = loadedOutput;
            }
        }
        return output;
    }

    /**
     * Registers under the id for the entity's role. An existing entry for the same id is
     * overwritten by this entity.
     */
    private void registerLoaded(ServerLevel serverLevel) {
        if (this.isOutput()) {
            LOADED_OUTPUTS.computeIfAbsent(serverLevel, ignored -> new HashMap<>())
                    .put(this.outputBusId, new WeakReference<>(this));
        } else {
            LOADED_INPUTS.computeIfAbsent(serverLevel, ignored -> new HashMap<>())
                    .put(this.inputConnectionId, new WeakReference<>(this));
        }
    }

    /**
     * An equal id is a no-op. Otherwise the entry under the old id is removed before the field
     * changes, so the registry never points to a stale key. Without a ServerLevel, for example
     * during loadTag before placement, only the field changes.
     */
    private void setOutputBusId(UUID id) {
        if (this.outputBusId.equals(id)) {
            return;
        }
        if (this.level instanceof ServerLevel serverLevel) {
            this.unregisterLoaded(serverLevel);
        }
        this.outputBusId = id;
        if (this.level instanceof ServerLevel serverLevel) {
            this.registerLoaded(serverLevel);
        }
    }

    private void setInputConnectionId(UUID id) {
        if (this.inputConnectionId.equals(id)) {
            return;
        }
        if (this.level instanceof ServerLevel serverLevel) {
            this.unregisterLoaded(serverLevel);
        }
        this.inputConnectionId = id;
        if (this.level instanceof ServerLevel serverLevel) {
            this.registerLoaded(serverLevel);
        }
    }

    /**
     * Both ids are removed regardless of role, and removeLoaded ignores entries that belong to
     * another entity.
     */
    private void unregisterLoaded(ServerLevel serverLevel) {
        removeLoaded(LOADED_OUTPUTS, serverLevel, this.outputBusId, this);
        removeLoaded(LOADED_INPUTS, serverLevel, this.inputConnectionId, this);
    }

    private static void removeLoaded(Map<ServerLevel, Map<UUID, WeakReference<WirelessBusBlockEntity>>> map,
                                     ServerLevel serverLevel, UUID id, WirelessBusBlockEntity entity) {
        Map<UUID, WeakReference<WirelessBusBlockEntity>> perLevel = map.get(serverLevel);
        if (perLevel == null) {
            return;
        }
        WeakReference<WirelessBusBlockEntity> reference = perLevel.get(id);
        // An entry is removed only if it points at this entity or its referent has been collected.
        // Another entity registered under the same id keeps its entry.
        if (reference != null && (reference.get() == null || reference.get() == entity)) {
            perLevel.remove(id);
        }
        // Empty per-level maps are dropped so the outer map does not keep empty entries for a
        // level.
        if (perLevel.isEmpty()) {
            map.remove(serverLevel);
        }
    }

    @Nullable
    public static WirelessBusBlockEntity findLoadedOutput(ServerLevel serverLevel, UUID id) {
        return findLoaded(LOADED_OUTPUTS, serverLevel, id);
    }

    @Nullable
    public static WirelessBusBlockEntity findLoadedInput(ServerLevel serverLevel, UUID id) {
        return findLoaded(LOADED_INPUTS, serverLevel, id);
    }

    @Nullable
    private static WirelessBusBlockEntity findLoaded(
            Map<ServerLevel, Map<UUID, WeakReference<WirelessBusBlockEntity>>> map,
            ServerLevel serverLevel, UUID id) {
        // Returns null when the level has no map, the id is absent, the referent was collected or
        // the entity has been removed.
        Map<UUID, WeakReference<WirelessBusBlockEntity>> perLevel = map.get(serverLevel);
        if (perLevel == null) {
            return null;
        }
        WeakReference<WirelessBusBlockEntity> reference = perLevel.get(id);
        WirelessBusBlockEntity entity = reference == null ? null : reference.get();
        return entity == null || entity.isRemoved() ? null : entity;
    }

    private void setChangedAndSync() {
        // setChanged marks the entity for saving, and markForUpdate also pushes the change towards
        // clients.
        this.setChanged();
        this.markForUpdate();
    }

    private boolean isDense() {
        return this.getBlockState().getBlock() instanceof WirelessBusBlock block && block.isDense();
    }

    public boolean isOutput() {
        return this.getBlockState().getBlock() instanceof WirelessBusBlock block && block.isOutput();
    }

    public UUID getOutputBusId() { return this.outputBusId; }

    public UUID getInputConnectionId() { return this.inputConnectionId; }

    public BlockPos getConnectedOutputPos() { return this.connectedOutputPos; }

    public UUID getConnectedOutputId() { return this.connectedOutputId; }

    public boolean isInputConnected() { return this.inputConnected; }

    public Collection<ConnectionInfo> getOutputConnections() {
        // Returns a snapshot. Callers cannot change the map, and later changes do not show up in
        // the returned collection.
        return Collections.unmodifiableList(new ArrayList<>(this.outputConnections.values()));
    }

    /**
     * Holds the same link fields that saveAdditional writes for the current role, without the
     * chunk-loading fields.
     */
    public CompoundTag savePortableConnectionData() {
        CompoundTag data = new CompoundTag();
        if (this.isOutput()) {
            data.putUUID(OUTPUT_BUS_ID, this.outputBusId);
            ListTag list = new ListTag();
            for (ConnectionInfo info : this.outputConnections.values()) {
                list.add(info.save());
            }
            data.put(CONNECTIONS_TAG, list);
        } else {
            data.putUUID("wirelessInputConnectionId", this.inputConnectionId);
            data.putBoolean("wirelessInputConnected", this.inputConnected);
            data.putLong("wirelessOutputBusPos", this.connectedOutputPos.asLong());
            if (this.connectedOutputId != null) {
                data.putUUID("wirelessConnectedOutputId", this.connectedOutputId);
            }
        }
        return data;
    }

    public void loadPortableConnectionData(CompoundTag data) {
        // For an output, the data replaces the whole link map. Without an id in the data, the
        // current outputBusId is kept.
        if (this.isOutput()) {
            if (data.hasUUID(OUTPUT_BUS_ID)) {
                this.setOutputBusId(data.getUUID(OUTPUT_BUS_ID));
            }
            this.outputConnections.clear();
            ListTag list = data.getList(CONNECTIONS_TAG, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                ConnectionInfo info = ConnectionInfo.load(list.getCompound(i));
                this.outputConnections.put(info.inputId(), info);
            }
        } else {
            // The connection to the output linked so far is closed, so the next reconcile pass
            // joins the output the data names.
            if (this.gridConnection != null) {
                this.gridConnection.destroy();
                this.gridConnection = null;
            }
            // Without an id in the data, the input keeps its current connection id. The other link
            // fields are always overwritten, and missing keys give false, the origin and null.
            if (data.hasUUID("wirelessInputConnectionId")) {
                this.setInputConnectionId(data.getUUID("wirelessInputConnectionId"));
            }
            this.inputConnected = data.getBoolean("wirelessInputConnected");
            this.connectedOutputPos = BlockPos.of(data.getLong("wirelessOutputBusPos"));
            this.connectedOutputId = data.hasUUID("wirelessConnectedOutputId")
                    ? data.getUUID("wirelessConnectedOutputId")
                    : null;
        }
        // The setters already re-register on an id change. This call also covers the case where
        // the id stayed the same.
        if (this.level instanceof ServerLevel serverLevel) {
            this.registerLoaded(serverLevel);
        }
        this.setChangedAndSync();
    }

    public IGridNode getGridNode() { return this.getMainNode().getNode(); }

    public boolean isNodeActive() { return this.getMainNode().isActive(); }

    /**
     * If there is no node or no owner yet, anyone may configure. Otherwise only the owner or a
     * player with permission level 2 may.
     */
    public boolean mayConfigure(Player player) {
        IGridNode node = this.getMainNode().getNode();
        if (node == null || node.getOwningPlayerProfileId() == null) {
            return true;
        }
        return node.getOwningPlayerProfileId().equals(player.getUUID()) || player.hasPermissions(2);
    }

    public void setOwner(Player player) {
        this.getMainNode().setOwningPlayer(player);
    }

    public void setChunkLoadingInfo(boolean enabled, int radius, int expected, int held, int shared, int limit) {
        // Identical values return early, so a repeated report does not mark the entity dirty or
        // resend it.
        if (this.chunkLoadingEnabled == enabled && this.chunkLoadingRadius == radius
                && this.chunkLoadingExpected == expected && this.chunkLoadingHeld == held
                && this.chunkLoadingShared == shared && this.chunkLoadingLimit == limit) {
            return;
        }
        this.chunkLoadingEnabled = enabled;
        this.chunkLoadingRadius = radius;
        this.chunkLoadingExpected = expected;
        this.chunkLoadingHeld = held;
        this.chunkLoadingShared = shared;
        this.chunkLoadingLimit = limit;
        this.setChangedAndSync();
    }

    public boolean isChunkLoadingEnabled() { return this.chunkLoadingEnabled; }

    public int getChunkLoadingRadius() { return this.chunkLoadingRadius; }

    public int getChunkLoadingExpected() { return this.chunkLoadingExpected; }

    public int getChunkLoadingHeld() { return this.chunkLoadingHeld; }

    public int getChunkLoadingShared() { return this.chunkLoadingShared; }

    public int getChunkLoadingLimit() { return this.chunkLoadingLimit; }

    /**
     * Returns the fallback instead of throwing when the text is not a valid UUID.
     */
    private static UUID parseUuid(String value, UUID fallback) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
