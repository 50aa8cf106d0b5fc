// Stand-in for Minecraft 1.21.1, not the real class.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records each draw instead of sending it to a GPU, so a run can read what was drawn. */
public final class BufferUploader {
    public static final List<MeshData> DRAWN = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
