// Stand-in for the game (Minecraft): the players on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Sends a message to every player, in chat or (overlay) on the action bar; the console logs it. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.console.add(message);
        players.forEach(player -> player.sendSystemMessage(message, overlay));
    }
}
