// Stand-in for Minecraft's CommandSourceStack: who runs a command, on which server, with which permission level.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server, int permissionLevel) { this.player = player; this.server = server; this.permissionLevel = permissionLevel; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * Returns this unchanged; Minecraft's returns a copy that sends no command feedback.
     */
    public CommandSourceStack withSuppressedOutput() { return this; }

    public ServerPlayer getPlayerOrException() { return player; }

    public MinecraftServer getServer() { return server; }
}
