// Stand-in for the game (Minecraft): a server, integrated or remote, with its world, players,
// commands and console.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final String levelId;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;
    /** What the console has printed. */
    public final List<net.minecraft.network.chat.Component> console = new ArrayList<>();

    /** levelId is the world's folder under saves/. */
    public MinecraftServer(String levelId, boolean dedicated) {
        this.levelId = levelId;
        commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
    }

    public Path getWorldPath(LevelResource resource) {
        return Path.of("saves", levelId).resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, console);
    }
}
