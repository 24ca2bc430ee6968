// Stand-in for Brigadier's CommandDispatcher: matches a typed line against the registered trees and runs the command where it ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) {
        return execute(roots, new StringReader(input), source, new HashMap<>());
    }

    private int execute(List<ArgumentBuilder<S>> nodes, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        for (ArgumentBuilder<S> node : nodes) {
            reader.setCursor(start);
            if (!node.parse(reader, arguments)) continue;
            if (!reader.canRead() && node.getCommand() != null) return node.getCommand().run(new CommandContext<>(source, arguments));
            if (reader.canRead() && reader.peek() == ' ') { reader.skip(); return execute(node.getChildren(), reader, source, arguments); }
        }
        // Brigadier reports this with a CommandSyntaxException; this stub throws
        // IllegalArgumentException, which the console prints as an [error] line.
        throw new IllegalArgumentException("Unknown or incomplete command: " + reader.getRemaining());
    }
}
