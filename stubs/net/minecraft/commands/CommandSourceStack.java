// Stand-in for the game (Minecraft): who runs a command, a player or the server console.
package net.minecraft.commands;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final List<Component> output;

    /** A null player is the console; output is where its feedback goes. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, List<Component> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendFailure(Component message) {
        output.add(message.copy().withStyle(style -> style.withColor(0xFF5555)));
    }
}
