// Stand-in for Minecraft 1.21.1, not the real class.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The vertices of one built buffer: x, y, z, red, green, blue, alpha each. */
public record MeshData(List<float[]> vertices) {
}
