// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Payloads registered here go into static maps that every registrar shares, one map for each
 * direction, instead of NeoForge's network registry.
 */
public class PayloadRegistrar {
    /** Each registered payload's channel version, by payload id. */
    public static final Map<ResourceLocation, String> VERSIONS = new HashMap<>();
    private static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_SERVER, type, codec, handler);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, type, codec, handler);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(Map<ResourceLocation, Channel<?>> channels, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        channels.put(type.id(), new Channel<>(codec, handler));
        VERSIONS.put(type.id(), version);
        return this;
    }

    /** Encodes the payload through its codec, decodes it on the other side and calls that side's handler. */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        // NeoForge sends a payload over the connection. This stub instead looks up the handler,
        // round-trips the payload through its codec in memory, and runs the handler at once on the
        // calling thread, with the receiver as the context's player.
        Channel<?> channel = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (channel == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        channel.deliver(payload, receiver);
    }

    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buf, (T) payload);
            T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).decode(buf);
            handler.handle(decoded, () -> receiver);
        }
    }
}
