// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean is(TagKey<T> tag);

    class Reference<T> implements Holder<T> {
        private final Set<TagKey<T>> tags = new HashSet<>();

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        /** Tags come from data packs in the game; here the host binds them. */
        public void bindTags(Collection<TagKey<T>> bound) {
            tags.clear();
            tags.addAll(bound);
        }
    }
}
