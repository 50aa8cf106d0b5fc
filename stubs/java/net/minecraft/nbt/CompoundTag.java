// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so getAllKeys and toString follow it; Minecraft's compound
     * uses a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Nullable
    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value((byte) TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value((byte) TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new Value((byte) TAG_LONG, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new Value((byte) TAG_STRING, value));
    }

    /** Stored as vanilla does: an int array of the four 32-bit parts, most significant first. */
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new Value((byte) TAG_INT_ARRAY, new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof Value value && value.data() instanceof int[] array && array.length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        }
        int[] parts = (int[]) ((Value) tags.get(key)).data();
        return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof Value value && value.data() instanceof Number number ? number : 0;
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public String getString(String key) {
        return tags.get(key) instanceof Value value && value.data() instanceof String string ? string : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof Value value && value.data() instanceof Number;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    /** Compounds merge key by key; any other value replaces the one here. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, tag) -> {
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag own) {
                own.merge(compound);
            } else {
                tags.put(key, tag.copy());
            }
        });
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && compound.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map form of the entries, not the SNBT text Minecraft's compound gives.
        return tags.toString();
    }
}
