/*
 * Block for the wireless input and output buses, in normal and dense sizes, that faces the clicked
 * face and shrinks its outline toward that facing. Right-clicks with a key card bind an output bus
 * to the card and then link an input bus to it, and sneaking with the card clears links. A safe
 * dismantle turns the block into an item carrying its connection data, which setPlacedBy restores
 * on placement. It runs either directly or through a break event that records that data first.
 * onRemove clears links only when neither preservingLinksOnRemoval nor a fresh pending drop covers
 * the position, and on the server it unregisters chunk loading whenever the block is replaced by
 * another.
 */
package com.dalvoro.ae.wirelesscable.block;

import com.mojang.serialization.MapCodec;
import com.dalvoro.ae.wirelesscable.chunk.NetworkChunkLoading;
import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.item.ItemWirelessKeyCard;
import com.dalvoro.ae.wirelesscable.network.WirelessLinkNetwork;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.dalvoro.ae.wirelesscable.util.ItemConnectionData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WirelessBusBlock extends BaseEntityBlock {
    /**
     * Keys of the compound written onto a key card when an output bus is bound; the input-bus path
     * reads them back.
     */
    public static final String OUTPUT_BOUND_TAG = "outputBusBound";
    public static final String OUTPUT_ID_TAG = "outputBusId";
    public static final String OUTPUT_POS_TAG = "outputBusPos";
    public static final String DIMENSION_TAG = "dimension";
    public static final String BLOCK_ENTITY_TAG = "BlockEntityTag";
    /**
     * Item key under which writePortableData stores connection data and setPlacedBy looks it up
     * again.
     */
    public static final String PORTABLE_CONNECTION_TAG = "aewirelesschannel:portableConnection";

    private final boolean output;
    private final boolean dense;
    /**
     * Positions being removed by safeDismantle right now; onRemove checks this set so that removal
     * keeps the links intact. Entries live only for the duration of the removeBlock call.
     */
    private final Set<BlockPos> preservingLinksOnRemoval = new HashSet<>();
    /**
     * Connection data captured by captureSafeDrop, per level and position, waiting for
     * playerDestroy. As a WeakHashMap it holds its level keys weakly, so an unloaded level does
     * not stay reachable through this map.
     */
    private final Map<ServerLevel, Map<BlockPos, PendingSafeDrop>> pendingSafeDrops = new WeakHashMap<>();

    public WirelessBusBlock(boolean output, boolean dense, BlockBehaviour.Properties properties) {
        super(properties);
        this.output = output;
        this.dense = dense;
        // Default state faces north and is not powered; placement then overrides the facing.
        this.registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.FACING, Direction.NORTH)
                .setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    public boolean isOutput() {
        return output;
    }

    public boolean isDense() {
        return dense;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING, BlockStateProperties.POWERED);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the clicked face, so a bus placed on top of a block faces UP and its shape
        // sits on the block below. POWERED stays false from the default state.
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getClickedFace());
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.FACING, rotation.rotate(state.getValue(BlockStateProperties.FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return rotate(state, mirror.getRotation(state.getValue(BlockStateProperties.FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Dense buses use a smaller inset: dense gives a footprint 0.75 wide (0.125 to 0.875),
        // normal 0.5 wide (0.25 to 0.75). Both are 0.875 tall before rotation, with UP as the
        // unrotated orientation.
        double inset = dense ? 0.125D : 0.25D;
        AABB base = new AABB(inset, 0.0D, inset, 1.0D - inset, 0.875D, 1.0D - inset);
        return Shapes.create(rotateBox(base, state.getValue(BlockStateProperties.FACING)));
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessBusBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is only handed out for the block entity type matching this block's output and
        // dense flags; any other type gets none.
        if (type != entityType()) {
            return null;
        }
        return (world, pos, blockState, blockEntity) -> WirelessBusBlockEntity.serverTick(world, pos, blockState, (WirelessBusBlockEntity) blockEntity);
    }

    /**
     * Four combinations: output or input, each dense or normal, each mapped to its own registered
     * block entity type.
     */
    private BlockEntityType<WirelessBusBlockEntity> entityType() {
        if (output) {
            return dense ? ModContent.DENSE_WIRELESS_OUTPUT_BUS_ENTITY.get() : ModContent.WIRELESS_OUTPUT_BUS_ENTITY.get();
        }
        return dense ? ModContent.DENSE_WIRELESS_INPUT_BUS_ENTITY.get() : ModContent.WIRELESS_INPUT_BUS_ENTITY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only when a player placed the block. Portable connection data is
        // restored on the server only, and only if the item carries it under
        // PORTABLE_CONNECTION_TAG, as drops from safeDismantle and playerDestroy do.
        if (level.getBlockEntity(pos) instanceof WirelessBusBlockEntity bus) {
            if (placer instanceof Player player) {
                bus.setOwner(player);
            }
            if (!level.isClientSide) {
                CompoundTag portableData = ItemConnectionData.get(stack, PORTABLE_CONNECTION_TAG);
                if (portableData != null) {
                    bus.loadPortableConnectionData(portableData);
                }
            }
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = useBlock(state, level, pos, player, hand, hit);
        // Bridges the shared useBlock result to the item-use result; PASS becomes
        // PASS_TO_DEFAULT_BLOCK_INTERACTION so the game can go on to the block's default
        // interaction.
        return switch (result) {
            case SUCCESS -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            case FAIL -> ItemInteractionResult.FAIL;
            case PASS -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            default -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without an item the main hand is assumed, and useBlock then inspects it for the key-card
        // and tool checks.
        return useBlock(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    private InteractionResult useBlock(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A key card in the used hand always takes the card path, whether sneaking or not.
        if (player.getItemInHand(hand).getItem() instanceof ItemWirelessKeyCard) {
            return useConnectionCard(level, pos, player, hand);
        }
        // Without sneaking and without a card, the block does nothing and the click passes.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        ItemStack tool = player.getItemInHand(hand);
        InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        // If the used hand holds no dismantling tool the other hand is checked; for example, an
        // empty main hand with a tool in the off hand still counts.
        if (!ModConfig.isDismantlingTool(tool)) {
            tool = player.getItemInHand(otherHand);
        }
        // The tool requirement is a config switch; when it is off, sneaking alone is enough.
        if (ModConfig.REQUIRE_DISMANTLING_TOOL.get() && !ModConfig.isDismantlingTool(tool)) {
            return InteractionResult.PASS;
        }
        // The client reports success before any permission check; the server decides and may still
        // refuse.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // A missing block entity skips the permission check and falls through to the dismantle.
        if (level.getBlockEntity(pos) instanceof WirelessBusBlockEntity bus && !bus.mayConfigure(player)) {
            player.displayClientMessage(Component.translatable("message.aewirelesschannel.no_permission"), true);
            return InteractionResult.FAIL;
        }
        safeDismantle((ServerLevel) level, pos);
        return InteractionResult.CONSUME;
    }

    public InteractionResult useConnectionCard(Level level, BlockPos pos, Player player, InteractionHand hand) {
        ItemStack card = player.getItemInHand(hand);
        if (!(level.getBlockEntity(pos) instanceof WirelessBusBlockEntity bus)) {
            return InteractionResult.PASS;
        }
        // Sneaking with a card clears links: all of an output bus's connections, with the count
        // shown, or the input bus's single connection. Permission is checked on the server only.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                if (!bus.mayConfigure(player)) {
                    player.displayClientMessage(Component.translatable("message.aewirelesschannel.no_permission"), true);
                } else if (output) {
                    int count = bus.clearOutputConnections();
                    player.displayClientMessage(Component.translatable("message.aewirelesschannel.connection_card_disconnected_output", count), true);
                } else {
                    bus.clearInputConnection();
                    player.displayClientMessage(Component.translatable("message.aewirelesschannel.cleared_input_bus"), true);
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (output) {
            if (level.isClientSide) {
                WirelessLinkNetwork.select(pos, hand, null);
            } else {
                // Binding stores the output bus's id, packed position and dimension id string on
                // the card, replacing any earlier binding.
                CompoundTag bound = new CompoundTag();
                bound.putUUID(OUTPUT_ID_TAG, bus.getOutputBusId());
                bound.putLong(OUTPUT_POS_TAG, pos.asLong());
                bound.putString(DIMENSION_TAG, level.dimension().location().toString());
                ItemConnectionData.put(card, OUTPUT_BOUND_TAG, bound);
                player.displayClientMessage(Component.translatable("message.aewirelesschannel.bound_out_put_bus"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // On the client an input bus only passes the card's bound position and id to
        // WirelessLinkNetwork.select; nothing is linked here.
        if (level.isClientSide) {
            CompoundTag bound = ItemConnectionData.get(card, OUTPUT_BOUND_TAG);
            if (bound != null && bound.hasUUID(OUTPUT_ID_TAG)) {
                WirelessLinkNetwork.select(BlockPos.of(bound.getLong(OUTPUT_POS_TAG)), hand, bound.getUUID(OUTPUT_ID_TAG));
            }
            return InteractionResult.SUCCESS;
        }
        CompoundTag bound = ItemConnectionData.get(card, OUTPUT_BOUND_TAG);
        if (bound == null || !bound.hasUUID(OUTPUT_ID_TAG)) {
            player.displayClientMessage(Component.translatable("message.aewirelesschannel.not_bound"), true);
            return InteractionResult.FAIL;
        }
        // A card bound in another dimension is refused with the same not-bound message as an
        // unbound card.
        String boundDimension = bound.getString(DIMENSION_TAG);
        if (!boundDimension.equals(level.dimension().location().toString())) {
            player.displayClientMessage(Component.translatable("message.aewirelesschannel.not_bound"), true);
            return InteractionResult.FAIL;
        }
        BlockPos outputPos = BlockPos.of(bound.getLong(OUTPUT_POS_TAG));
        // Lookup is first by id among loaded outputs, then at the stored position, but only if
        // that chunk is already loaded, so linking does not load a chunk here. The fallback only
        // accepts a block entity that is an output.
        WirelessBusBlockEntity outputBus = WirelessBusBlockEntity.findLoadedOutput((ServerLevel) level, bound.getUUID(OUTPUT_ID_TAG));
        if (outputBus == null && level.hasChunkAt(outputPos)) {
            BlockEntity outputEntity = level.getBlockEntity(outputPos);
            if (outputEntity instanceof WirelessBusBlockEntity candidate && candidate.isOutput()) {
                outputBus = candidate;
            }
        }
        if (outputBus == null || !outputBus.isOutput()) {
            player.displayClientMessage(Component.translatable("message.aewirelesschannel.bound_type_error"), true);
            return InteractionResult.FAIL;
        }
        // The player needs configure rights on both the input bus and the bound output bus.
        if (!bus.mayConfigure(player) || !outputBus.mayConfigure(player)) {
            player.displayClientMessage(Component.translatable("message.aewirelesschannel.no_permission"), true);
            return InteractionResult.FAIL;
        }
        bus.connectTo(outputBus);
        player.displayClientMessage(Component.translatable("message.aewirelesschannel.bound_in_put_bus"), true);
        return InteractionResult.CONSUME;
    }

    public void safeDismantle(ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The drop is built before removal, while the block entity and its connection data still
        // exist.
        ItemStack drop = new ItemStack(this);
        if (blockEntity instanceof WirelessBusBlockEntity bus) {
            blockEntity.saveToItem(drop, level.registryAccess());
            writePortableData(drop, bus.savePortableConnectionData());
        }
        BlockPos immutablePos = pos.immutable();
        // Marking the position makes onRemove keep the links while removeBlock runs. The finally
        // block clears the mark even if removal throws, so a later ordinary break at that spot
        // still clears links. The key is immutable because a mutable position changed after
        // insertion would no longer match.
        preservingLinksOnRemoval.add(immutablePos);
        try {
            level.removeBlock(pos, false);
        } finally {
            preservingLinksOnRemoval.remove(immutablePos);
        }
        // The item is spawned directly rather than through block drops, centred in the block and
        // with the normal pickup delay.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    /**
     * True when sneaking and either the config does not require a tool, or the given stack or the
     * off-hand item is a dismantling tool.
     */
    public boolean isSafeDismantle(Player player, ItemStack tool) {
        return player.isShiftKeyDown()
                && (!ModConfig.REQUIRE_DISMANTLING_TOOL.get()
                || ModConfig.isDismantlingTool(tool)
                || ModConfig.isDismantlingTool(player.getOffhandItem()));
    }

    /**
     * Records the bus's portable data and the current game time for the position; a later capture
     * at the same position replaces the earlier one. Non-bus block entities are ignored.
     */
    public void captureSafeDrop(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof WirelessBusBlockEntity bus)) {
            return;
        }
        BlockPos key = pos.immutable();
        pendingSafeDrops.computeIfAbsent(level, ignored -> new HashMap<>())
                .put(key, new PendingSafeDrop(bus.savePortableConnectionData(), level.getGameTime()));
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Without a fresh pending capture the default break handling runs unchanged.
        PendingSafeDrop pending = takePendingSafeDrop(level, pos);
        if (pending == null) {
            super.playerDestroy(level, player, pos, state, blockEntity, tool);
            return;
        }
        // Block entity data comes from the entity passed in, but connection data comes from the
        // capture taken before removal. onRemove left the links in place because
        // hasPendingSafeDrop saw that capture.
        ItemStack drop = new ItemStack(this);
        if (blockEntity instanceof WirelessBusBlockEntity) {
            blockEntity.saveToItem(drop, level.registryAccess());
        }
        writePortableData(drop, pending.connectionData());
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, drop);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
        level.levelEvent(2001, pos, Block.getId(state));
    }

    private static void writePortableData(ItemStack drop, CompoundTag portableData) {
        // Connection data goes into the item twice: merged as a copy into the block entity data
        // component, and stored whole under PORTABLE_CONNECTION_TAG for setPlacedBy. Merging a
        // copy keeps the two stored tags from sharing one object.
        CustomData.update(DataComponents.BLOCK_ENTITY_DATA, drop, data -> data.merge(portableData.copy()));
        ItemConnectionData.put(drop, PORTABLE_CONNECTION_TAG, portableData);
    }

    @Nullable
    private PendingSafeDrop takePendingSafeDrop(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        Map<BlockPos, PendingSafeDrop> drops = pendingSafeDrops.get(serverLevel);
        if (drops == null) {
            return null;
        }
        PendingSafeDrop pending = drops.remove(pos);
        if (drops.isEmpty()) {
            pendingSafeDrops.remove(serverLevel);
        }
        if (pending == null || serverLevel.getGameTime() - pending.capturedAt() > 1L) {
            return null;
        }
        return pending;
    }

    /**
     * Read-only twin of takePendingSafeDrop used by onRemove: a fresh entry stays for
     * playerDestroy to take, while a stale one is pruned here by the same one-tick rule.
     */
    private boolean hasPendingSafeDrop(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        Map<BlockPos, PendingSafeDrop> drops = pendingSafeDrops.get(serverLevel);
        if (drops == null) {
            return false;
        }
        PendingSafeDrop pending = drops.get(pos);
        if (pending == null) {
            return false;
        }
        if (serverLevel.getGameTime() - pending.capturedAt() <= 1L) {
            return true;
        }
        drops.remove(pos);
        if (drops.isEmpty()) {
            pendingSafeDrops.remove(serverLevel);
        }
        return false;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real replacement by another block on the server counts; a state change within the
        // same block, such as facing or POWERED, keeps links and chunk loading.
        if (!state.is(newState.getBlock()) && !level.isClientSide) {
            // Links are cleared unless safeDismantle is removing this position or a break event
            // captured data within the last tick; an output clears all its connections, an input
            // its own link.
            if (!preservingLinksOnRemoval.contains(pos) && !hasPendingSafeDrop(level, pos) && level.getBlockEntity(pos) instanceof WirelessBusBlockEntity bus) {
                if (output) {
                    bus.clearOutputConnections();
                } else {
                    bus.clearInputConnection();
                }
            }
            // Chunk-loading registration is dropped on every server-side replacement by another
            // block, including safe dismantles.
            NetworkChunkLoading.unregister((ServerLevel) level, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /**
     * Maps the UP-oriented box onto the facing by swapping and mirroring axes, so the box's base
     * lies on the face opposite the facing. Example with inset 0.25: NORTH maps y 0 to 0.875 onto
     * z 0.125 to 1, so the base is at the south edge, while SOUTH gives z 0 to 0.875.
     */
    private static AABB rotateBox(AABB box, Direction facing) {
        return switch (facing) {
            case UP -> box;
            case DOWN -> new AABB(box.minX, 1.0D - box.maxY, box.minZ, box.maxX, 1.0D - box.minY, box.maxZ);
            case NORTH -> new AABB(box.minX, box.minZ, 1.0D - box.maxY, box.maxX, box.maxZ, 1.0D - box.minY);
            case SOUTH -> new AABB(1.0D - box.maxX, box.minZ, box.minY, 1.0D - box.minX, box.maxZ, box.maxY);
            // Corners are given with min and max swapped here; AABB orders each axis pair itself,
            // so EAST spans x from 0 to 0.875.
            case EAST -> new AABB(box.maxY, 1.0D - box.maxX, box.minZ, box.minY, 1.0D - box.minX, box.maxZ);
            case WEST -> new AABB(1.0D - box.maxY, 1.0D - box.maxX, box.minZ, 1.0D - box.minY, 1.0D - box.minX, box.maxZ);
        };
    }

    // Connection data captured at break time; only honoured within one game tick of capture.
    private record PendingSafeDrop(CompoundTag connectionData, long capturedAt) {
    }
}
