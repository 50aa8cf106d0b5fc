// Stand-in for Minecraft 1.21.1, not the real class.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
