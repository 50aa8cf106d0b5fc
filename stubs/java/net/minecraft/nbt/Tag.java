// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** One typed value: a byte, int or long number, a string or an int array. */
    record Value(byte getId, Object data) implements Tag {
        @Override
        public Tag copy() {
            return data instanceof int[] array ? new Value(getId, array.clone()) : this;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Value value && value.getId == getId
                    && (data instanceof int[] array ? java.util.Arrays.equals(array, (int[]) value.data) : data.equals(value.data));
        }

        @Override
        public int hashCode() {
            return data instanceof int[] array ? java.util.Arrays.hashCode(array) : data.hashCode();
        }
    }
}
