// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component translatable(String key, Object... args) {
        return new Translatable(key, args.clone());
    }

    record Translatable(String key, Object[] args) implements Component {
        @Override
        public String getString() {
            Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
            // Uses String.format, where vanilla parses only %s-style placeholders itself.
            return String.format(Locale.ROOT, Language.getOrDefault(key), shown);
        }
    }
}
