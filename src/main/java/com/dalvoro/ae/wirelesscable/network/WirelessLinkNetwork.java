/*
 * Keeps a client-side preview of the links leading out of one wireless output bus, fetched from
 * the server on demand. select or refresh sends a Request stamped with a new id, which is also
 * recorded in latestRequestId. On the server, respond checks the held key card, resolves the
 * output bus and answers with at most MAX_LINKS links. handleResponse accepts only the reply
 * carrying the newest id and stores it as the snapshot. register must run during payload
 * registration so both payload types exist on each side; selection, snapshot and latestRequestId
 * are client state, AUTHORIZED_OUTPUTS is server state.
 */
package com.dalvoro.ae.wirelesscable.network;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.dalvoro.ae.wirelesscable.util.ItemConnectionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 无线连接预览的按需同步链路。
 */
public final class WirelessLinkNetwork {
    /**
     * Version string handed to the payload registrar for both payload types.
     */
    private static final String PROTOCOL = "2";
    /**
     * Upper bound on link pairs: respond stops collecting here, and both encode and decode clamp
     * the count to it, so one reply never carries more than 128 pairs.
     */
    private static final int MAX_LINKS = 128;
    /**
     * Source of request ids; incrementAndGet makes the first id 1, and every send takes the next
     * one.
     */
    private static final AtomicInteger REQUEST_IDS = new AtomicInteger();
    /**
     * Server-side record of the last output bus id each player was allowed to see by standing near
     * it, keyed by player UUID; a new entry for the same player replaces the old one.
     */
    private static final Map<UUID, UUID> AUTHORIZED_OUTPUTS = new WeakHashMap<>();

    /**
     * Only a reply with this id is accepted, so a late answer to an older request cannot overwrite
     * a newer one: if select sends id 5 and refresh then sends id 6, a reply for 5 arriving
     * afterwards is dropped.
     */
    private static volatile int latestRequestId;

    /**
     * Current preview target, or null when nothing is selected; its outputId may be filled in
     * later by handleResponse.
     */
    private static volatile Selection selection;
    /**
     * Last accepted result, or null when there is none or the last reply found no output bus.
     */
    private static volatile Snapshot snapshot;

    private WirelessLinkNetwork() {
    }

    /**
     * The request handler only acts when the sender is a ServerPlayer; the response handler runs
     * on the receiving client.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar(PROTOCOL);
        registrar.playToServer(
                Request.TYPE,
                Request.STREAM_CODEC,
                (request, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        respond(player, request);
                    }
                });
        registrar.playToClient(
                Response.TYPE,
                Response.STREAM_CODEC,
                (response, context) -> handleResponse(response));
    }

    /**
     * 开启或替换当前可见链路预览。
     */
    public static void select(BlockPos pos, InteractionHand hand, UUID outputId) {
        // Clearing the snapshot hides the old preview at once, before the reply for the new target
        // arrives.
        var current = new Selection(pos, hand, outputId);
        selection = current;
        snapshot = null;
        send(current);
    }

    /**
     * Resends the current selection with a fresh id and does nothing when no selection exists; the
     * id sent is whatever outputId the selection holds by now.
     */
    public static void refresh() {
        var current = selection;
        if (current != null) {
            send(current);
        }
    }

    private static void send(Selection current) {
        var id = REQUEST_IDS.incrementAndGet();
        latestRequestId = id;
        PacketDistributor.sendToServer(
                new Request(id, current.pos, current.hand, current.outputId));
    }

    @Nullable
    public static Selection getSelection() {
        return selection;
    }

    /**
     * A snapshot from another dimension is hidden rather than discarded, so it reappears if the
     * caller asks again with the matching dimension.
     */
    @Nullable
    public static Snapshot getSnapshot(ResourceLocation dimension) {
        var current = snapshot;
        return current != null && current.dimension.equals(dimension) ? current : null;
    }

    public static void clearSnapshot() {
        snapshot = null;
    }

    /**
     * Ignores the request silently unless the given hand holds the key card; otherwise it resolves
     * the output bus by id or by position and always replies, even when nothing is found.
     */
    private static void respond(ServerPlayer player, Request request) {
        var key = player.getItemInHand(request.hand);
        if (key.isEmpty() || key.getItem() != ModContent.WIRELESS_KEY_CARD.get()) {
            return;
        }

        var level = player.level();
        WirelessBusBlockEntity output = null;
        // With an id, the request must match the id bound on the key card or the one this player
        // was authorized for; any other id gets no reply at all.
        if (request.outputId != null) {
            var boundOutputId = getBoundOutputId(key);
            var authorizedOutputId = AUTHORIZED_OUTPUTS.get(player.getUUID());
            if (!request.outputId.equals(boundOutputId) &&
                    !request.outputId.equals(authorizedOutputId)) {
                return;
            }

            // Looks the bus up by id among loaded outputs first, then falls back to the block at
            // the requested position when its chunk is loaded and it is an output bus with the
            // same id.
            output = WirelessBusBlockEntity.findLoadedOutput(
                    (ServerLevel) level,
                    request.outputId);
            if (output == null && level.hasChunkAt(request.pos)) {
                var candidate = level.getBlockEntity(request.pos);
                if (candidate instanceof WirelessBusBlockEntity bus &&
                        bus.isOutput() &&
                        request.outputId.equals(bus.getOutputBusId())) {
                    output = bus;
                }
            }
        } else if (level.hasChunkAt(request.pos)) {
            // 未指定输出 ID 时，只接受玩家 8 格内的输出总线，并记录为该玩家已授权的输出。
            var candidate = level.getBlockEntity(request.pos);
            if (candidate instanceof WirelessBusBlockEntity bus &&
                    bus.isOutput() &&
                    player.distanceToSqr(
                            request.pos.getX() + 0.5D,
                            request.pos.getY() + 0.5D,
                            request.pos.getZ() + 0.5D) <= 64.0D) {
                output = bus;
                // Recording the id lets later requests carrying it pass the id check above even
                // from beyond 8 blocks, until this player authorizes another nearby bus.
                AUTHORIZED_OUTPUTS.put(player.getUUID(), bus.getOutputBusId());
            }
        }
        // No bus found: the reply has null id and position and no links, which makes
        // handleResponse clear the snapshot.
        if (output == null) {
            sendResponse(player, new Response(
                    request.id,
                    level.dimension().location(),
                    null,
                    null,
                    List.of()));
            return;
        }

        // Each link runs from the output bus's own position to one connection's input position, in
        // the order getOutputConnections yields them.
        var links = new ArrayList<Link>();
        for (var connection : output.getOutputConnections()) {
            if (links.size() >= MAX_LINKS) {
                break;
            }

            links.add(new Link(output.getBlockPos(), connection.inputPos()));
        }
        // The player sees the no-connections message in the action bar, but a reply with the bus
        // position is still sent, so the client stores an empty snapshot.
        if (links.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.aewirelesschannel.connection_card_no_connections"),
                    true);
        }

        sendResponse(player, new Response(
                request.id,
                level.dimension().location(),
                output.getOutputBusId(),
                output.getBlockPos(),
                links));
    }

    @Nullable
    private static UUID getBoundOutputId(ItemStack key) {
        // Returns null when the card has no binding compound or the compound holds no output UUID.
        var binding = ItemConnectionData.get(key, WirelessBusBlock.OUTPUT_BOUND_TAG);
        return binding != null && binding.hasUUID(WirelessBusBlock.OUTPUT_ID_TAG)
                ? binding.getUUID(WirelessBusBlock.OUTPUT_ID_TAG)
                : null;
    }

    private static void sendResponse(ServerPlayer player, Response response) {
        PacketDistributor.sendToPlayer(player, response);
    }

    /**
     * Runs on the client for each reply; a reply whose id is not the newest one changes nothing.
     */
    private static void handleResponse(Response response) {
        if (response.id != latestRequestId) {
            return;
        }

        var current = selection;
        if (current != null && response.outputId != null) {
            // After a position-only select, this stores the returned id so later refresh requests
            // take the id path and find the bus wherever it is loaded, no longer just within 8
            // blocks.
            current.outputId = response.outputId;
        }
        snapshot = response.outputPos == null
                ? null
                : new Snapshot(response.dimension, response.outputPos, response.links);
    }

    /**
     * One output-to-input pair; both positions are stored as immutable copies.
     */
    public static final class Link {
        public final BlockPos output;
        public final BlockPos input;

        private Link(BlockPos output, BlockPos input) {
            this.output = output.immutable();
            this.input = input.immutable();
        }
    }

    /**
     * Accepted preview: dimension, output position and an unmodifiable copy of the links.
     */
    public static final class Snapshot {
        public final ResourceLocation dimension;
        public final BlockPos output;
        public final List<Link> links;

        private Snapshot(ResourceLocation dimension, BlockPos output, List<Link> links) {
            this.dimension = dimension;
            this.output = output.immutable();
            this.links = Collections.unmodifiableList(new ArrayList<>(links));
        }
    }

    /**
     * pos and hand stay fixed for a selection; outputId is left mutable for handleResponse to fill
     * in.
     */
    public static final class Selection {
        public final BlockPos pos;
        public final InteractionHand hand;
        private UUID outputId;

        private Selection(BlockPos pos, InteractionHand hand, UUID outputId) {
            this.pos = pos.immutable();
            this.hand = hand;
            this.outputId = outputId;
        }
    }

    /**
     * Client-to-server request; on the wire it is an int id, a block position, the hand as a byte,
     * then a presence flag and an optional UUID.
     */
    private static final class Request implements CustomPacketPayload {
        private static final Type<Request> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("aewirelesschannel", "request"));
        private static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC = StreamCodec.of(
                (buf, request) -> encode(buf, request),
                buf -> decode(buf));

        private final int id;
        private final BlockPos pos;
        private final InteractionHand hand;
        private final UUID outputId;

        private Request(int id, BlockPos pos, InteractionHand hand, UUID outputId) {
            this.id = id;
            this.pos = pos;
            this.hand = hand;
            this.outputId = outputId;
        }

        @Override
        public Type<Request> type() {
            return TYPE;
        }

        private static void encode(RegistryFriendlyByteBuf buf, Request request) {
            buf.writeInt(request.id);
            buf.writeBlockPos(request.pos);
            buf.writeByte(request.hand.ordinal());
            buf.writeBoolean(request.outputId != null);
            if (request.outputId != null) {
                buf.writeUUID(request.outputId);
            }
        }

        private static Request decode(RegistryFriendlyByteBuf buf) {
            var id = buf.readInt();
            var pos = buf.readBlockPos();
            var handIndex = buf.readUnsignedByte();
            // Any byte other than the off-hand ordinal decodes as the main hand, so an unknown
            // value cannot produce an invalid hand.
            var hand = handIndex == InteractionHand.OFF_HAND.ordinal()
                    ? InteractionHand.OFF_HAND
                    : InteractionHand.MAIN_HAND;
            var outputId = buf.readBoolean() ? buf.readUUID() : null;
            return new Request(id, pos, hand, outputId);
        }
    }

    /**
     * Server-to-client reply; on the wire: id, dimension, position flag and position, id flag and
     * id, a varint count, then output and input positions for each pair.
     */
    private static final class Response implements CustomPacketPayload {
        private static final Type<Response> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("aewirelesschannel", "response"));
        private static final StreamCodec<RegistryFriendlyByteBuf, Response> STREAM_CODEC = StreamCodec.of(
                (buf, response) -> encode(buf, response),
                buf -> decode(buf));

        private final int id;
        private final ResourceLocation dimension;
        private final UUID outputId;
        private final BlockPos outputPos;
        private final List<Link> links;

        private Response(
                int id,
                ResourceLocation dimension,
                UUID outputId,
                BlockPos outputPos,
                List<Link> links) {
            this.id = id;
            this.dimension = dimension;
            this.outputId = outputId;
            this.outputPos = outputPos == null ? null : outputPos.immutable();
            // Immutable copy, so later changes to the caller's list do not reach the reply.
            this.links = List.copyOf(links);
        }

        @Override
        public Type<Response> type() {
            return TYPE;
        }

        private static void encode(RegistryFriendlyByteBuf buf, Response response) {
            buf.writeInt(response.id);
            buf.writeResourceLocation(response.dimension);
            buf.writeBoolean(response.outputPos != null);
            if (response.outputPos != null) {
                buf.writeBlockPos(response.outputPos);
            }
            buf.writeBoolean(response.outputId != null);
            if (response.outputId != null) {
                buf.writeUUID(response.outputId);
            }

            // For example, 200 links would be sent as 128 pairs, and the count written matches the
            // pairs that follow.
            var count = Math.min(response.links.size(), MAX_LINKS);
            buf.writeVarInt(count);
            for (var i = 0; i < count; i++) {
                buf.writeBlockPos(response.links.get(i).output);
                buf.writeBlockPos(response.links.get(i).input);
            }
        }

        private static Response decode(RegistryFriendlyByteBuf buf) {
            var id = buf.readInt();
            var dimension = buf.readResourceLocation();
            var outputPos = buf.readBoolean() ? buf.readBlockPos() : null;
            var outputId = buf.readBoolean() ? buf.readUUID() : null;
            // Clamped again on read so the list allocation never exceeds 128 whatever count
            // arrives; a larger count leaves unread pairs in the buffer.
            var count = Math.min(buf.readVarInt(), MAX_LINKS);
            var links = new ArrayList<Link>(count);
            for (var i = 0; i < count; i++) {
                links.add(new Link(buf.readBlockPos(), buf.readBlockPos()));
            }
            return new Response(id, dimension, outputId, outputPos, links);
        }
    }
}
