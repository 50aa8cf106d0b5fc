/*
 * Holds the entry an output bus keeps for each linked input: an id that never changes and a
 * position that can be updated. It turns itself to and from an NBT compound.
 */
package com.dalvoro.ae.wirelesscable.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * An output bus's record of one linked input: its connection id and its last known position.
 */
public final class ConnectionInfo {
    private final UUID inputId;
    private BlockPos inputPos;

    public ConnectionInfo(UUID inputId, BlockPos inputPos) {
        this.inputId = inputId;
        // immutable() stops a caller's mutable position from changing this record later;
        // setInputPos does the same.
        this.inputPos = inputPos.immutable();
    }

    public UUID inputId() {
        return inputId;
    }

    public BlockPos inputPos() {
        return inputPos;
    }

    public void setInputPos(BlockPos inputPos) {
        this.inputPos = inputPos.immutable();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("inputId", inputId);
        tag.putLong("inputPos", inputPos.asLong());
        return tag;
    }

    public static ConnectionInfo load(CompoundTag tag) {
        return new ConnectionInfo(tag.getUUID("inputId"), BlockPos.of(tag.getLong("inputPos")));
    }
}
