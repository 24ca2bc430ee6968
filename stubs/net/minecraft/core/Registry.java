// Stand-in for Minecraft's registry: every identifier names an entry, made the first time it is asked for.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();
    private final Supplier<T> factory;

    public Registry(Supplier<T> factory) { this.factory = factory; }

    public T getValue(Identifier id) {
        return byId.computeIfAbsent(id, key -> { T value = factory.get(); ids.put(value, key); return value; });
    }

    public Identifier getKey(T value) { return ids.get(value); }
}
