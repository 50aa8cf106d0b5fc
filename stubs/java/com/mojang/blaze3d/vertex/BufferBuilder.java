// Stand-in for Minecraft 1.21.1, not the real class.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Keeps the vertices given, already moved through the pose matrix. */
public class BufferBuilder {
    private final List<float[]> vertices = new ArrayList<>();

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f moved = pose.transformPosition(x, y, z, new Vector3f());
        // A vertex with no setColor call stays white here, where Minecraft's builder throws for
        // the missing color element.
        vertices.add(new float[]{moved.x, moved.y, moved.z, 1.0F, 1.0F, 1.0F, 1.0F});
        return this;
    }

    public BufferBuilder setColor(float red, float green, float blue, float alpha) {
        float[] last = vertices.get(vertices.size() - 1);
        last[3] = red;
        last[4] = green;
        last[5] = blue;
        last[6] = alpha;
        return this;
    }

    @Nullable
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(List.copyOf(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
