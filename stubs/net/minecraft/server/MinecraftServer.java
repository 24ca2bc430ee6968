// Stand-in for Minecraft's dedicated server: one level, one player and the command system.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class MinecraftServer {
    private final Commands commands = new Commands();
    final ServerLevel level = new ServerLevel();
    final ServerPlayer player = new ServerPlayer(this, level);

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null, this, 4); }
}
