// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registration stays open for the whole run here; Minecraft's registries freeze after startup
     * and refuse later entries.
     */
    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        values.add(value);
        return value;
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    public int getId(T value) {
        return values.indexOf(value);
    }

    public Stream<T> stream() {
        return values.stream();
    }
}
