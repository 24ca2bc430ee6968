// Stand-in for Brigadier's ArgumentBuilder: one node of a command tree, its children and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ArgumentBuilder<S> {
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) { children.add(child); return this; }

    public ArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }

    public Command<S> getCommand() { return command; }

    public List<ArgumentBuilder<S>> getChildren() { return children; }

    /**
     * In Brigadier, built nodes parse and builders do not; here the builder is the node.
     */
    public abstract boolean parse(StringReader reader, Map<String, Object> arguments);
}
