// Stand-in for Minecraft 1.21.1, not the real class.
package com.mojang.serialization;

public class MapCodec<A> {
    private MapCodec() {
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>();
    }
}
