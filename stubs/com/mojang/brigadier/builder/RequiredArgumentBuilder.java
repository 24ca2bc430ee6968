// Stand-in for Brigadier's RequiredArgumentBuilder: a node reading a named argument of a type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.Map;

public final class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<T> type;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        arguments.put(name, type.parse(reader));
        return true;
    }
}
