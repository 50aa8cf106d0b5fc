// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** en_us only: each namespace's assets/NAMESPACE/lang/en_us.json on the class path, read when first needed. */
public final class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    private Language() {
    }

    /**
     * The namespace to load is the key's second dot-separated part, as "ae2" in "block.ae2.x"; a
     * key with no dot loads nothing.
     */
    public static synchronized String getOrDefault(String key) {
        String[] parts = key.split("\\.");
        if (parts.length > 1 && LOADED.add(parts[1])) {
            load(parts[1]);
        }
        return STRINGS.getOrDefault(key, key);
    }

    private static void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                STRINGS.putAll(new Gson().<Map<String, String>>fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
